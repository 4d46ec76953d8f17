/*
 * Frees a port so the socket address has nothing behind it. The client then warns once, switches
 * to connection mode 2 and keeps using HTTP through login, the room list, entering a room and
 * sending a line. A second client, bob, is played through http(), which opens a new
 * HttpDataConnection for each request, so both sides share only the server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

/** Nothing listens at Server_URL_347: the client falls back to Proxy_URL_347 and works over HTTP. */
public class HttpTest {
    @Test
    public void warnsOnceThenLogsInListsTheRoomsAndSaysALineOverHttp() throws Exception {
        Phone.startServer();
        // Binding port 0 gets a free port from the system; closing it at once leaves a port
        // nothing listens on.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Phone.startMidlet(Phone.jad(closed.getLocalPort(), Phone.server.getHttpPort()));
        assertEquals(ChatClient.alert("WarnProtocolHttpGen"), Phone.text(Phone.awaitDialog("WarnProtocolHttpGen")));
        Phone.press(Phone.FIRE);
        Phone.answerSoundQuestion();
        assertEquals(2, ServerSession.connectionMode);
        Phone.choose(GameCore.getMessage("2"));                        // Options name the protocol
        TextItem protocol = (TextItem) ((ChatBox) Phone.widget()).getComponent(1);
        assertEquals(GameCore.getMessage("ProtocolHttp"), protocol.text);
        assertEquals(GameCore.getAlert("WarnProtocolHttp"), protocol.defaultListener());
        Phone.press(Phone.RIGHT_SOFT);
        // TOKEN_1028 registers a nick with its hashed password; bob's reply is kept as an Integer
        // and serves as his id in later requests.
        Integer bob = (Integer) http(TokenStack.TOKEN_1028, "bob", ServerSession.hashString("bob"));
        http(TokenStack.TOKEN_1028, "anna", ServerSession.hashString("anna"));
        // Bob enters main before anna looks, so the list shows "Main hall (1/50)" as its last
        // entry.
        http(TokenStack.TOKEN_1008, bob, "main");

        Phone.choose(GameCore.getMessage("25"));                       // My → menu → log in
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(GameCore.getMessage("87"));
        MyPhone.logIn("anna", "anna");
        MyPhone.awaitLoggedIn("anna");
        assertEquals(Phone.server.userId("anna"), BaseScreen.canvas.session.userId.intValue());

        Phone.press(Phone.LEFT_SOFT);
        Phone.choose(GameCore.getMessage("1"));                        // the chat list
        Phone.awaitForm(ChatListScreen.class);
        ChatBox list = (ChatBox) Phone.widget();
        assertEquals("Main hall (1/50)", ((ChoiceItem) list.getComponent(list.size() - 1)).getLabel(0));
        Phone.press(Phone.FIRE);
        Phone.await("the room", () -> Phone.screen() instanceof ChatScreen && "main".equals(Phone.server.roomOf("anna")));
        http(TokenStack.TOKEN_1010, bob, "main");
        Phone.press(Phone.LEFT_SOFT);                                  // Send
        Phone.type("hello over http");
        Phone.await("bob to hear the line", () -> {
            // Each bob request returns the room's events as a byte[][]; the loop repeats the
            // request until an event decoded as UTF-8 contains anna's line.
            for (byte[] event : (byte[][]) http(TokenStack.TOKEN_1010, bob, "main")) {
                if (new String(event, "UTF-8").contains("hello over http")) return true;
            }
            return false;
        });
        assertEquals(2, ServerSession.connectionMode);
        assertTrue(BaseScreen.canvas.session.connection instanceof HttpDataConnection);
    }

    /** One request from a second client over the stand-in's HTTP proxy. */
    static Object http(Integer token, Object... args) throws Exception {
        return ChatClient.send(new HttpDataConnection(), token, args);
    }
}
