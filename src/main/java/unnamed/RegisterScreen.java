package unnamed;

/** The registration form MyScreen opens: LoginScreen's nick and password, sent as a new account. */
public final class RegisterScreen extends LoginScreen {
	public RegisterScreen() {
		// Only the failure message key and the title differ; the form and its handling come from
		// LoginScreen.
		failureKey = "34";
		menu.setTitle(GameCore.getMessage("43"));
	}

	RegisterCommand request(final String nick, final String pass) {
		return new RegisterCommand(this, nick, pass, null);
	}
}
