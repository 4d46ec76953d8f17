/*
 * Registers a new account in one or two server round trips. It first asks whether the name is
 * already taken. Only if it is not, it sends a registration request with the user data, client
 * key, language, version, config and delivery id. A non-negative reply is the new user id; the
 * login reply and room list are then fetched, and the room list is attached to the profile.
 * Results go back through attach, with null when the name already exists.
 */
package unnamed;

import java.io.IOException;

public class RegisterCommand extends Element {

    public String name = null;
    public Integer userId = null;
    public String password = null;
    public LoginReply session = null;

    public RegisterCommand(PacketListener listener, String name, String idText, String password) throws IllegalArgumentException {
        super(24, listener);
        // A null listener is rejected before any field is set.
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        this.name = name;
        // The id text is kept only as its hash.
        userId = ServerSession.hashString(idText);
        this.password = password;
    }

    public void process(ServerSession server)
            throws IOException, SecurityException, LoginFailedException, ClassCastException {
        try {
            server.connect();
            server.writer.replaceWith(TokenStack.TOKEN_1005);
            server.writer.push(name);
            boolean exists;
            if (exists = ((Boolean) server.connection.sendRequest(server.writer)).booleanValue()) {
                attach(null, 0);
            } else {
                server.writer.replaceWith(TokenStack.TOKEN_1028);
                server.writer.push(name);
                server.writer.push(userId);
                server.writer.push(password);
                server.writer.push(null);
                server.writer.push(ServerSession.buildKey(GameCore.getVersion()));
                server.writer.push(GameCore.getLanguageCode());
                server.writer.push(GameCore.getVersion());
                server.writer.push(GameCore.getConfig());
                server.writer.push(GameCore.getDeliveryId());
                server.userId = ((Integer) server.connection.sendRequest(server.writer));
                // A negative id is still passed to attach, and then server.userId is cleared so
                // the session keeps no failed id.
                if (server.userId.intValue() > -1) {
                    session = server.fetchLoginReply();
                    NameList names = server.fetchRoomInfo();
                    session.profile.extension = names;
                    attach(server.userId, 0);
                } else {
                    attach(server.userId, 0);
                    server.userId = null;
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
            // A failed cast of a reply is printed and rethrown as a new ClassCastException; any
            // other exception becomes an IOException that carries only the message.
            throw new ClassCastException();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }
}
