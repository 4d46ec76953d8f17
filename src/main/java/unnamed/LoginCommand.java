/*
 * Logs in on a ServerSession and attaches the result to this command, or null on failure. Without
 * a userId it sends a TOKEN_1024 request carrying the name and password. With a userId it calls
 * sendLogin and, on success, stores the id on the server and loads the login reply and room info.
 */
package unnamed;

import java.io.IOException;

public final class LoginCommand extends RegisterCommand {
   public LoginCommand(PacketListener listener, String name, String password, String userId) throws IllegalArgumentException {
      super(listener, name, password, userId);
   }

   public final void process(ServerSession server) throws IOException, SecurityException, LoginFailedException, ClassCastException {
      try {
         NameList roomInfo;
         Integer result;
         server.connect();
         if(this.userId == null) {
            server.writer.replaceWith(TokenStack.TOKEN_1024);
            server.writer.push(this.name);
            server.writer.push(this.password);
            result = (Integer)server.connection.sendRequest(server.writer);
            if(result.intValue() < 0) {
               result = null;
            }
         } else {
            result = server.sendLogin(this.name, this.userId);
            if(result.intValue() > -1) {
               server.userId = result;
               this.session = server.fetchLoginReply();
               roomInfo = server.fetchRoomInfo();
               this.session.profile.extension = roomInfo;
            } else {
               result = null;
            }
         }

         // Both paths attach a result here, and a negative result has been turned into null first.
         this.attach(result, 0);
      } catch (ClassCastException e) {
         e.printStackTrace();
         // ClassCastException is rethrown as a new instance. Every other exception, including
         // LoginFailedException and SecurityException, surfaces as an IOException that carries
         // only the message.
         throw new ClassCastException();
      } catch (Exception e) {
         throw new IOException(e.getMessage());
      }
   }
}
