package unnamed;

/** The registration form GameScreen opens: LoginScreen2's nick and password, sent as a new account. */
public final class LoginScreen extends LoginScreen2 {
	public LoginScreen() {
		loginOkKey = "34";
		menu.setTitle(GameCore.getMessage("43"));
	}

	LoginCommand request(final String nick, final String pass) {
		return new LoginCommand(this, nick, pass, null);
	}
}
