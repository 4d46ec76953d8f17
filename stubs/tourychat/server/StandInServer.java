/*
 * A STAND-IN for the real TouryChat game server, which can't be had. It is written from the client's own code
 * (unnamed.ServerConnection, ServerSession, ChatSession, the Message classes), and only serves what the
 * client asks. All state lives in memory.
 *
 * Transports: a socket on 127.0.0.1:<port of Server_URL_347> (one thread per client, one reply packet per request
 * packet) and HTTP on 127.0.0.1:<port of Proxy_URL_347> (GET <path>?<standard base64 of the packet>, reply 200
 * whose body is one packet). Framing and value tags are in Wire. Each reply starts with the request's token.
 *
 * Start:  java -cp <test-classes>:<classes> tourychat.server.StandInServer [TouryChat.jad | socketPort httpPort]
 * Rooms, prices and default items come from the client's catalogues /PrChat.xml, /PrServices.xml, /PrBoy.xml,
 * /PrGirl.xml, /PrInterior.xml (classpath, else <jad dir>/src/main/resources).
 *
 * Billing stays in force: coins start at 0 and only a test's own call (creditCoins, registerPaidPin) adds money.
 * No command below gives coins, paid items or paid PINs.
 *
 * Standard input, one command a line (what a game host or the operator would send):
 *   game <room> <gameId> <name>|<text>|<tag>|<true|false> [; <name>|<text>|<tag>|<enabled> ...]
 *                                      start a game (event 24): 1 = text game, 2 = mafia; tag = a service id or empty
 *   host <room> <20|21|22|23> <text>   game host line (game 1 only)
 *   mafia <room> 17|18 <author> <text> mafia chat        mafia <room> 19 <nick>   player killed   (game 2 only)
 *   mafia <room> 25 <nick> <count> <total> <max>  result  mafia <room> 26 <kind 0-3> <value>   round
 *   kick <nick>  |  ban <nick> <minutes> [all]   event 6 (thrown out) or 16 (ban notice), both leave the room;
 *                                      a ban also refuses entry (8 this room, 9 all rooms, with the minutes left)
 *   warn <nick>                        a moderator's warning (event 15)
 *   update <url> <name> <id> <autoName> <version> <true|false>  |  update off      the version-check offer
 *   catalogue <name> <file> [version]  offer a newer catalogue (version defaults to its <ver>)
 *   who                                 list users and rooms
 */
package tourychat.server;

import static unnamed.ProtocolTokenSet.*;

import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.TokenStack;

public class StandInServer {
    /** Friends (or ignored users) one may keep before a "Friend"/"Ignore" slot must be bought, if that has a price. */
    private final int freeSlots = 5;
    /** Fame added by one purchase of the "fame" service. */
    private final int famePerPurchase = 10;
    /** SMS_PIN answers, the codes of the client's smspay lists (CountryData.getReply): accepted, wrong PIN, used. */
    private static final int PIN_OK = 0, PIN_NOT_PAID = 1, PIN_USED = 2;

    private static final String[] SLOT_KEYS = {"H", "T", "L", "Fe", "Fa"};           // Avatar.slotKeys
    private static final String[] ITEM_KEYS = {"View", "BackL", "BackR", "Type", "Wall", "Carpet", "Hobby",
        "Furniture1", "Furniture2"};                                                 // Avatar.itemKeys
    private static final String[] CATALOGUES = {"PrChat", "PrServices", "PrBoy", "PrGirl", "PrInterior"};
    private static final List<String> SETTINGS = Arrays.asList("nick_color", "font_color", "enter_chat_message",
        "exit_chat_message", "nick", "sex");
    private static final String BOY = "Cl/G/S/B", GIRL = "Cl/B/S/G";                 // Doll names; sex code after /S/
    private static final long AWAY_MS = 90000, DAY_MS = 86400000L;
    private static final Pattern ITEM = Pattern.compile("<I>(.*?)</I>", Pattern.DOTALL);
    private static final Integer ERROR = TokenStack.TOKEN_3000;
    private static final List<Integer> LOGGED_IN = Arrays.asList(1004, 1014, 1039, 1008, 1010, 1011, CMD_SYNC,
        CMD_FRIENDS_ROOMS, CMD_CHECK, CMD_BALANCE, CMD_IS_OWNED, CMD_QUERY, CMD_SYNC_AVATAR, CMD_SAVE_ROOM, CMD_TEXT_SETTING,
        CMD_NUMBER_SETTING, CMD_ADD, CMD_CALLBACK, CMD_GET_GROUP, CMD_RATING);               // requests that carry a userId

    private int socketPort, httpPort;

    // the state; every access holds this server's lock
    private final Map<String, User> users = new HashMap<String, User>();            // by lower-case nick
    private final Map<Integer, User> ids = new HashMap<Integer, User>();
    private int nextId = 1;
    private final List<String> rooms = new ArrayList<String>();
    private final Map<String, Integer> roomGame = new HashMap<String, Integer>();
    private final Map<String, int[]> prices = new HashMap<String, int[]>();        // item id -> {c, d days}
    private final List<String> defaults = new ArrayList<String>();                 // items marked <r>def</r>
    private final Map<String, Object[]> offers = new HashMap<String, Object[]>();  // name -> {version, bytes, serial}
    private int offerSerial;
    private final Map<String, Integer> pins = new HashMap<String, Integer>();      // paid PIN -> coins
    private final Set<String> usedPins = new HashSet<String>();
    private String update = "";

    static final class User {
        final int id;
        String nick, dollName = BOY, enterMsg = "", exitMsg = "", room, bannedFrom;  // bannedFrom "" = all rooms
        long bannedUntil;
        Integer hash;
        int coins, fame, visits, broadcasts, friendSlots, ignoreSlots, chatOffer;
        int nickColor = 0x0000CC, fontColor = 0x000000, friendColor = 0x008800;
        String[] parts, roomItems;
        boolean online;
        long lastSeen;
        final Map<String, Long> owned = new HashMap<String, Long>();               // path -> expiry time
        final Map<Integer, Integer> relations = new HashMap<Integer, Integer>();   // user id -> 1 friend, 2 ignored
        final List<byte[]> events = new ArrayList<byte[]>();

        User(int id) {
            this.id = id;
        }
    }

    /** A server for these ports (0 = any free port), with the catalogues from the classpath or resourceDir. */
    public StandInServer(int socketPort, int httpPort, File resourceDir) {
        this.socketPort = socketPort;
        this.httpPort = httpPort;
        for (String name : CATALOGUES) {
            File file = new File(resourceDir, name + ".xml");
            try (InputStream in = StandInServer.class.getResourceAsStream("/" + name + ".xml")) {
                if (in != null || file.isFile()) {
                    learn(name, in != null ? readAll(in) : Files.readAllBytes(file.toPath()));
                }
            } catch (IOException e) {
                System.err.println("catalogue " + name + ": " + e);
            }
        }
        if (rooms.isEmpty()) {
            System.err.println("stand-in server: no catalogues in the classpath or " + resourceDir + ", no rooms");
        }
    }

    public StandInServer(int socketPort, int httpPort) {
        this(socketPort, httpPort, new File("src/main/resources"));
    }

    // ---------------------------------------------------------------- transports

    public synchronized void start() throws IOException {
        ServerSocket listening = new ServerSocket();
        listening.setReuseAddress(true);
        listening.bind(new InetSocketAddress("127.0.0.1", socketPort));
        socketPort = listening.getLocalPort();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        httpPort = http.getAddress().getPort();
        http.createContext("/", ex -> {                     // GET <path>?<base64 packet>: '+' stays '+'
            byte[] reply;
            try {
                byte[] packet = Base64.getDecoder().decode(String.valueOf(ex.getRequestURI().getRawQuery()));
                reply = Wire.encode(handle(Wire.readPacket(new ByteArrayInputStream(packet))));
            } catch (Exception e) {
                reply = Wire.encode(ERROR, "bad request: " + e);
            }
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply);
            }
        });
        http.start();
        daemon(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket s = listening.accept();
                    daemon(() -> serve(s));
                } catch (IOException e) {
                    // a failed accept; the next one is tried
                }
            }
        });
    }

    public int getSocketPort() {
        return socketPort;
    }

    public int getHttpPort() {
        return httpPort;
    }

    private void serve(Socket s) {
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            for (List<Object> request; (request = Wire.readPacket(in)) != null;) {
                out.write(Wire.encode(handle(request)));
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            close(s);
        }
    }

    private static void close(AutoCloseable c) {
        try {
            if (c != null) c.close();
        } catch (Exception e) {
            // already closed
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in server");
        t.setDaemon(true);
        t.start();
    }

    // ---------------------------------------------------------------- requests

    /** The reply values for one request's values. */
    synchronized Object[] handle(List<Object> req) {
        if (req.isEmpty() || !(req.get(0) instanceof Integer)) {
            return new Object[] {ERROR, "unknown request"};
        }
        Integer tok = (Integer) req.get(0);
        long now = System.currentTimeMillis();
        for (User u : ids.values()) {                       // who stopped polling leaves the room
            if (u.room != null && !isOnline(u, now)) leave(u);
        }
        try {
            return dispatch(tok, req, now);
        } catch (RuntimeException | IOException e) {
            return new Object[] {ERROR, "bad request " + tok + ": " + e};
        }
    }

    private Object[] dispatch(Integer tok, List<Object> req, long now) throws IOException {
        int t = tok.intValue();
        if (t == 1029) {                                    // log in [nick, hash, key, version, config] -> userId
            User u = find((String) arg(req, 1));
            if (u == null || !u.hash.equals(arg(req, 2))) return reply(tok, u == null ? -1 : -2);
            u.online = true;
            u.lastSeen = now;
            return reply(tok, u.id);
        }
        if (t == 1005) return reply(tok, find((String) arg(req, 1)) != null);     // nick taken? [nick]
        if (t == 1028) {                                    // register [nick, hash, password, device, key, ...]
            String nick = (String) arg(req, 1);
            if (nick == null || nick.trim().isEmpty() || find(nick) != null) return reply(tok, -1);
            User u = new User(nextId++);
            u.nick = nick.trim();
            u.hash = (Integer) arg(req, 2);
            u.parts = defaults("Cl/B/", SLOT_KEYS);
            u.roomItems = defaults("Int/U/", ITEM_KEYS);
            u.online = true;
            u.lastSeen = now;
            users.put(u.nick.toLowerCase(), u);
            ids.put(u.id, u);
            return reply(tok, u.id);
        }
        if (tok.equals(CMD_LEAVE_ROOM) || tok.equals(CMD_LOGOUT)) {   // leave room / log out [userId]
            User u = ids.get(arg(req, 1));
            if (u != null) {
                leave(u);
                u.online = u.online && !tok.equals(CMD_LOGOUT);
            }
            return new Object[] {tok};
        }
        if (tok.equals(CMD_COUNT)) return reply(tok, update);                   // version check [version, config]
        if (tok.equals(CMD_CONFIG)) {                       // catalogue update [names, versions, lang] -> byte[][]
            String[] names = (String[]) arg(req, 1), versions = (String[]) arg(req, 2);
            byte[][] out = new byte[names.length][];
            for (int i = 0; i < names.length; i++) {
                Object[] offer = offers.get(names[i]);
                boolean same = offer == null || versions != null && i < versions.length && offer[0].equals(versions[i]);
                out[i] = same ? new byte[0] : (byte[]) offer[1];
            }
            return reply(tok, out);
        }
        if (tok.equals(CMD_QUERY_ID)) {                     // chat catalogue [catalogId, catalogName, lang]
            Object[] offer = offers.get("PrChat");
            return reply(tok, offer == null ? new byte[0] : (byte[]) offer[1]);
        }
        if (tok.equals(CMD_LEADER)) {                   // leader record [null] -> RecordHeader or null
            List<User> top = rating(null);
            return reply(tok, top.isEmpty() || top.get(0).fame <= 0 ? null : record(1, top.get(0)));
        }
        if (tok.equals(CMD_RATING_CATEGORIES)) return reply(tok, new String[] {"Boys", "Girls"});   // rating categories
        if (tok.equals(CMD_ACCEPT)) {                       // another user's room [nick] -> NameList
            User u = find((String) arg(req, 1));
            if (u == null) return reply(ERROR, "no such user");
            u.visits++;
            u.fame++;
            return reply(tok, nameList(u));
        }
        if (tok.equals(CMD_SMS_PIN)) {                  // SMS PIN [pin, own nick] -> 0 ok, 1 not paid, 2 used
            String pin = String.valueOf(arg(req, 1));
            Integer coins = pins.remove(pin);
            if (coins == null) return reply(tok, usedPins.contains(pin) ? PIN_USED : PIN_NOT_PAID);
            usedPins.add(pin);
            User u = find((String) arg(req, 2));
            if (u != null) u.coins += coins;
            return reply(tok, PIN_OK);
        }

        User me = ids.get(arg(req, 1));                     // everything below carries the userId first
        if (me == null && LOGGED_IN.contains(tok)) return new Object[] {ERROR, "not logged in"};   // logs in again
        if (me == null) return new Object[] {ERROR, "unknown request"};
        me.online = true;
        me.lastSeen = now;
        if (t == 1004) return new Object[] {tok};                                // keep-alive
        if (t == 1014) return reply(tok, loginReply(me, me));                    // own profile
        if (t == 1039) return reply(tok, nameList(me));                          // own room
        if (t == 1008) {                                    // enter room [userId, roomKey] -> status
            String key = (String) arg(req, 2);
            if (!rooms.contains(key)) return reply(tok, 2);
            if (!mayUse(me, key, now)) return reply(tok, 3);
            if (now < me.bannedUntil && ("".equals(me.bannedFrom) || key.equals(me.bannedFrom))) {
                return new Object[] {tok, me.bannedFrom.isEmpty() ? 9 : 8, (int) ((me.bannedUntil - now + 59999) / 60000)};
            }
            boolean again = key.equals(me.room);            // back after a reconnect: tell only me who is here
            if (!again) leave(me);
            me.room = key;
            me.events.clear();
            for (User o : inRoom(key)) {
                if (o != me) {
                    post(me, event(4).raw(loginReply(o, me)));
                    if (!again) post(o, event(4).raw(loginReply(me, o)));
                }
            }
            return reply(tok, 0);
        }
        if (t == 1010) {                                    // poll [userId, roomKey] -> byte[][] events
            List<byte[]> batch = me.events.subList(0, Math.min(me.events.size(), 100));
            byte[][] out = batch.toArray(new byte[0][]);
            batch.clear();
            return reply(tok, out);
        }
        if (t == 1011) {                                    // send [userId, roomKey, byte[][] packets]
            if (me.room != null && me.room.equals(arg(req, 2))) {
                for (byte[] packet : (byte[][]) arg(req, 3)) say(me, packet);
            }
            return new Object[] {tok};
        }
        if (tok.equals(CMD_SYNC)) {                         // chat list [userId, catalogue version] -> room lines
            if (chatCatalogueDue(me, (String) arg(req, 2))) return reply(tok, new String[0]);
            List<String> lines = new ArrayList<String>();
            for (String key : rooms) lines.add(roomLine(me, key, now));
            return reply(tok, lines.toArray(new String[0]));
        }
        if (tok.equals(CMD_FRIENDS_ROOMS)) {                   // friends' chats [userId, catalogue version]
            if (chatCatalogueDue(me, (String) arg(req, 2))) return reply(tok, 7);
            return reply(tok, mayUse(me, "MyFriends", now) ? friendLines(me, now) : (Object) 3);
        }
        if (tok.equals(CMD_CHECK)) {                        // buy [userId, path, c, t, d]
            String path = (String) arg(req, 2);
            int[] price = prices.get(path);
            if (price == null) return reply(tok, 1);                            // not found
            if (price[0] <= 0) return reply(tok, 6);                            // free item
            if (!arg(req, 3).equals(price[0])) return reply(tok, 2);            // price changed
            if (Long.valueOf(Long.MAX_VALUE).equals(me.owned.get(path))) return reply(tok, 7);   // owned for ever
            if (me.coins < price[0]) return reply(tok, 5);                      // not enough money
            me.coins -= price[0];
            grant(me, path, price[1], now);
            return reply(tok, 0);
        }
        if (tok.equals(CMD_BALANCE)) return reply(tok, me.coins);              // balance
        if (tok.equals(CMD_IS_OWNED)) {                         // do I own it? [userId, path] -> Boolean
            String path = (String) arg(req, 2);
            return reply(tok, mayUse(me, path, now) || "Broadcast".equals(path) && me.broadcasts > 0);
        }
        if (tok.equals(CMD_QUERY)) {                        // owned items -> String[]
            List<String> owned = new ArrayList<String>();
            for (Map.Entry<String, Long> e : me.owned.entrySet()) if (e.getValue() > now) owned.add(e.getKey());
            return reply(tok, owned.toArray(new String[0]));
        }
        if (tok.equals(CMD_SYNC_AVATAR)) {                  // doll [userId, u8 n, n x (u8 i, str part)] -> [tok, a, b]
            Wire.In in = new Wire.In((byte[]) arg(req, 2));
            String[] parts = me.parts.clone();
            for (int n = in.u8(); n > 0; n--) {
                int i = in.u8();
                String part = in.str();
                if (i < parts.length) parts[i] = part;
            }
            if (!allUsable(me, parts, now)) return new Object[] {tok, 1, 0};     // "IncorrectAppearance"
            me.parts = parts;
            return new Object[] {tok, 0, 0};
        }
        if (tok.equals(CMD_SAVE_ROOM)) {                   // room items [userId, String[]] -> 0 ok
            String[] items = (String[]) arg(req, 2);
            if (items.length > 127 || !allUsable(me, items, now)) return reply(tok, 1);
            me.roomItems = items.clone();
            return reply(tok, 0);
        }
        if (tok.equals(CMD_TEXT_SETTING) || tok.equals(CMD_NUMBER_SETTING)) {         // setting [userId, key, value]
            return reply(tok, setting(me, (String) arg(req, 2), arg(req, 3), now));
        }
        if (tok.equals(CMD_ADD)) {                          // friend/ignore [userId, nick, relation, add] -> 0 / 5
            User other = find((String) arg(req, 2));
            Integer relation = (int) (Byte) arg(req, 3);
            if (other == null || other == me || relation < 1 || relation > 2) return reply(tok, 1);
            if (!(Boolean) arg(req, 4)) {
                me.relations.remove(other.id);
            } else if (relation.equals(me.relations.get(other.id)) || !slotsFull(me, relation)) {
                me.relations.put(other.id, relation);
            } else {
                return reply(tok, 5);
            }
            return reply(tok, 0);
        }
        if (tok.equals(CMD_CALLBACK)) {                     // another user's profile [userId, nick] -> LoginReply
            User u = find((String) arg(req, 2));
            return u == null ? reply(ERROR, "no such user") : reply(tok, loginReply(u, me));
        }
        if (tok.equals(CMD_GET_GROUP)) {                    // broadcast [userId, text] -> 0 / 3
            if (price("Broadcast") > 0) {
                if (me.broadcasts <= 0) return reply(tok, 3);
                me.broadcasts--;
            }
            for (User o : ids.values()) {
                if (o != me && o.room != null && !ignores(o, me)) {
                    post(o, event(14).i32(me.id).str((String) arg(req, 2)).u8(0).u8(0).u8(0)
                        .str(me.nick).i32(me.nickColor).u8(3));
                }
            }
            return reply(tok, 0);
        }
        if (tok.equals(CMD_RATING)) {                         // rating [userId, category] -> s8 n + RecordHeaders
            List<User> top = rating((String) arg(req, 2));
            Wire.Out out = new Wire.Out().u8(Math.min(top.size(), 100));
            for (int i = 0; i < top.size() && i < 100; i++) out.raw(record(i + 1, top.get(i)));
            return reply(tok, out.bytes());
        }
        return new Object[] {ERROR, "unknown request"};
    }

    private static Object arg(List<Object> req, int i) {
        return i < req.size() ? req.get(i) : null;
    }

    private static Object[] reply(Integer tok, Object value) {
        return new Object[] {tok, value};
    }

    // ---------------------------------------------------------------- rooms and events

    /** A room event: u8 type, 4 zero bytes, then the body. */
    private static Wire.Out event(int type) {
        return new Wire.Out().u8(type).i32(0);
    }

    private static void post(User to, Wire.Out event) {
        if (to.events.size() >= 500) to.events.remove(0);
        to.events.add(event.bytes());
    }

    private List<User> inRoom(String key) {
        List<User> in = new ArrayList<User>();
        for (User u : ids.values()) if (key.equals(u.room)) in.add(u);
        return in;
    }

    private void leave(User u) {
        String key = u.room;
        u.room = null;
        u.events.clear();
        if (key != null) for (User o : inRoom(key)) post(o, event(127).i32(u.id));
    }

    /** A packet from 1011 (Packet.serialize()): type 2 public line, type 5 private line to a userId. */
    private void say(User me, byte[] packet) throws IOException {
        Wire.In in = new Wire.In(packet);
        int type = in.u8();
        in.i32();
        String text = in.str();
        List<User> to = type == 2 ? inRoom(me.room) : new ArrayList<User>();
        User addressee = type == 5 ? ids.get(in.i32()) : null;
        if (addressee != null) to.add(addressee);
        for (User o : to) {
            if (o != me && o.room != null && !ignores(o, me)) {
                post(o, event(type == 2 ? 1 : 13).i32(me.id).str(text).u8(0).u8(0).u8(0));
            }
        }
    }

    private static boolean ignores(User who, User whom) {
        return Integer.valueOf(2).equals(who.relations.get(whom.id));
    }

    private static boolean isOnline(User u, long now) {
        return u.online && now - u.lastSeen < AWAY_MS;
    }

    // ---------------------------------------------------------------- profiles, billing, lists

    /** LoginReply body of u as seen by asker; the trailer is asker's relation to u. */
    private static byte[] loginReply(User u, User asker) {
        Integer relation = u == asker ? null : asker.relations.get(u.id);
        return new Wire.Out().i32(u.id).str(u.nick).str(u.dollName).str(u.parts[0]).str(u.parts[4])
            .str(u.parts[1]).str(u.parts[2]).str(u.parts[3]).i32(u == asker ? u.coins : 0).i32(u.nickColor)
            .i32(u.fontColor).str(u.enterMsg).str(u.exitMsg).i32(u.friendColor).i32(0).i32(0).i32(0).i32(0)
            .u8(relation == null ? 3 : relation).bytes();
    }

    private static byte[] nameList(User u) {
        Wire.Out out = new Wire.Out().i32(u.visits).u8(u.roomItems.length);
        for (String item : u.roomItems) out.str(item);
        return out.bytes();
    }

    private static byte[] record(int rank, User u) {
        return new Wire.Out().i32(rank).str(u.nick).i32(u.fame).i32(0).bytes();
    }

    /** Users by fame, most first; category "Boys"/"Girls" keeps one sex. */
    private List<User> rating(String category) {
        List<User> list = new ArrayList<User>();
        for (User u : ids.values()) {
            if (category == null || category.startsWith(u.dollName.endsWith("B") ? "B" : "G")) list.add(u);
        }
        list.sort((a, b) -> a.fame != b.fame ? b.fame - a.fame : a.nick.compareToIgnoreCase(b.nick));
        return list;
    }

    private int price(String id) {
        int[] p = prices.get(id);
        return p == null ? 0 : p[0];
    }

    /** Free (no price) or owned and not expired. */
    private boolean mayUse(User u, String id, long now) {
        Long until = u.owned.get(id);
        return price(id) <= 0 || until != null && until > now;
    }

    private boolean allUsable(User u, String[] items, long now) {
        for (String item : items) if (item != null && !item.isEmpty() && !mayUse(u, item, now)) return false;
        return true;
    }

    private void grant(User u, String path, int days, long now) {
        if ("Broadcast".equals(path)) {
            u.broadcasts++;
        } else if ("fame".equals(path)) {
            u.fame += famePerPurchase;
        } else if ("Friend".equals(path)) {
            u.friendSlots++;
        } else if ("Ignore".equals(path)) {
            u.ignoreSlots++;
        } else if (days <= 0) {
            u.owned.put(path, Long.MAX_VALUE);
        } else {
            Long until = u.owned.get(path);
            u.owned.put(path, Math.max(now, until == null ? 0 : until) + days * DAY_MS);
        }
    }

    private boolean slotsFull(User u, int relation) {
        if (price(relation == 1 ? "Friend" : "Ignore") <= 0) return false;
        int used = 0;
        for (Integer r : u.relations.values()) used += r == relation ? 1 : 0;
        return used >= freeSlots + (relation == 1 ? u.friendSlots : u.ignoreSlots);
    }

    /** 0 ok, 2 unknown key or value, 3 the service must be bought, 4 nick taken. */
    private int setting(User u, String key, Object value, long now) {
        if (!SETTINGS.contains(key) || value == null) return 2;
        if (!mayUse(u, key, now)) return 3;
        if (key.equals("nick")) {
            String nick = ((String) value).trim();
            User other = find(nick);
            if (nick.isEmpty() || other != null && other != u) return 4;
            users.remove(u.nick.toLowerCase());
            u.nick = nick;
            users.put(nick.toLowerCase(), u);
        } else if (key.equals("sex")) {
            if (!value.equals(BOY) && !value.equals(GIRL)) return 2;
            if (!value.equals(u.dollName)) {
                u.dollName = (String) value;
                u.parts = defaults(value.equals(BOY) ? "Cl/B/" : "Cl/G/", SLOT_KEYS);
            }
        } else if (key.equals("enter_chat_message")) {
            u.enterMsg = (String) value;
        } else if (key.equals("exit_chat_message")) {
            u.exitMsg = (String) value;
        } else if (key.equals("nick_color")) {
            u.nickColor = (Integer) value;
        } else {
            u.fontColor = (Integer) value;
        }
        return 0;
    }

    /** Room lines "room\tonline\t0\taccess\tfriend..." where friends are, then the "online" and "offline" lines. */
    private String[] friendLines(User me, long now) {
        List<String> lines = new ArrayList<String>();
        StringBuilder online = new StringBuilder("online"), offline = new StringBuilder("offline");
        for (String key : rooms) {
            StringBuilder line = new StringBuilder();
            for (User f : inRoom(key)) {
                if (Integer.valueOf(1).equals(me.relations.get(f.id))) line.append('\t').append(f.nick);
            }
            if (line.length() > 0) lines.add(roomLine(me, key, now) + line);
        }
        for (Map.Entry<Integer, Integer> r : me.relations.entrySet()) {
            User f = ids.get(r.getKey());
            if (r.getValue() == 1 && f.room == null) {
                (isOnline(f, now) ? online : offline).append('\t').append(f.nick);
            }
        }
        for (StringBuilder line : new StringBuilder[] {online, offline}) {
            if (line.indexOf("\t") > 0) lines.add(line.toString());
        }
        return lines.toArray(new String[0]);
    }

    /** "room\tonline\t0\taccess": a chat list line, access 1 if me may enter. */
    private String roomLine(User me, String key, long now) {
        return key + "\t" + inRoom(key).size() + "\t0\t" + (mayUse(me, key, now) ? 1 : 0);
    }

    /** True once per offered chat catalogue (the client then fetches it with QUERY_ID and asks again). */
    private boolean chatCatalogueDue(User u, String version) {
        Object[] offer = offers.get("PrChat");
        if (offer == null || offer[0].equals(version) || u.chatOffer >= (Integer) offer[2]) return false;
        u.chatOffer = (Integer) offer[2];
        return true;
    }

    /** The default (<r>def</r>) item for each key: prefix + key + "/...", or "". */
    private String[] defaults(String prefix, String[] keys) {
        String[] items = new String[keys.length];
        Arrays.fill(items, "");
        for (int i = 0; i < keys.length; i++) {
            for (String id : defaults) if (items[i].isEmpty() && id.startsWith(prefix + keys[i] + "/")) items[i] = id;
        }
        return items;
    }

    /** Reads a catalogue's items: prices, room ids (PrChat) and default items. Returns its <ver>. */
    private String learn(String name, byte[] xml) {
        String text = new String(xml, StandardCharsets.UTF_8);
        Matcher m = ITEM.matcher(text);
        while (m.find()) {
            String item = m.group(1), id = field(item, "id"), c = field(item, "c"), d = field(item, "d");
            if (id != null) {
                prices.put(id, new int[] {c == null ? 0 : Integer.parseInt(c), d == null ? 0 : Integer.parseInt(d)});
                if (name.equals("PrChat") && !rooms.contains(id)) rooms.add(id);
                if (item.contains("<r>def</r>") && !defaults.contains(id)) defaults.add(id);
            }
        }
        String ver = field(text, "ver");
        return ver == null ? "" : ver;
    }

    private static String field(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    private User find(String nick) {
        return nick == null ? null : users.get(nick.trim().toLowerCase());
    }

    // ---------------------------------------------------------------- public API for tests and the console

    /** Credits coins to a user (tests only: no command or option does this). */
    public synchronized void creditCoins(String nick, int coins) {
        user(nick).coins += coins;
    }

    public synchronized int getCoins(String nick) {
        return user(nick).coins;
    }

    /** Marks a PIN paid (tests only): its first SMS_PIN answers 0 and credits the coins to the sender's nick. */
    public synchronized void registerPaidPin(String pin, int coins) {
        pins.put(pin, coins);
    }

    /** Sets a user's fame for the rating (tests only). */
    public synchronized void setFame(String nick, int fame) {
        user(nick).fame = fame;
    }

    /** The userId of a nick, or -1. */
    public synchronized int userId(String nick) {
        User u = find(nick);
        return u == null ? -1 : u.id;
    }

    /** The room a user is in, or null. */
    public synchronized String roomOf(String nick) {
        return user(nick).room;
    }

    /** The version-check offer "url\tname\tid\tautoName\tversion\ttrue|false"; null or "" = no update. */
    public synchronized void offerUpdate(String offer) {
        update = offer == null ? "" : offer;
    }

    /** Offers a newer catalogue under its client name (PrBoy, PrGirl, PrInterior, PrServices, PrChat). */
    public synchronized void offerCatalogue(String name, byte[] xml, String version) {
        String ver = learn(name, xml);
        offers.put(name, new Object[] {version != null ? version : ver, xml.clone(), ++offerSerial});
    }

    /** Starts a game in a room (event 24); each entry is {name, text, tag, "true"|"false"}. */
    public synchronized void game(String room, int gameId, String[]... entries) {
        Wire.Out e = event(24).i32(gameId).str("").u8(entries.length);
        for (String[] entry : entries) {
            e.str(entry[0]).str(entry[1]).str(entry.length > 2 ? entry[2] : "")
                .bool(entry.length > 3 && Boolean.parseBoolean(entry[3].trim()));
        }
        roomGame.put(room, gameId);
        toRoom(room, e);
    }

    /** A game host line (types 20-23) in a room whose game is 1. */
    public synchronized void host(String room, int type, String text) {
        if (type < 20 || type > 23 || !Integer.valueOf(1).equals(roomGame.get(room))) throw new IllegalArgumentException(
            "host needs type 20-23 and game 1 started in " + room);
        toRoom(room, event(type).str(text));
    }

    /** A mafia event in a room whose game is 2: 17/18 author text, 19 nick, 25 nick count total max, 26 kind value. */
    public synchronized void mafia(String room, int type, String... a) {
        if (!Integer.valueOf(2).equals(roomGame.get(room))) throw new IllegalArgumentException("no game 2 in " + room);
        Wire.Out e = event(type);
        if (type == 17 || type == 18) {
            e.str(a[0]).str(a[1]);
        } else if (type == 19) {
            e.str(a[0]);
        } else if (type == 25) {
            e.str(a[0]).i32(Integer.parseInt(a[1])).i32(Integer.parseInt(a[2])).i32(0).i32(Integer.parseInt(a[3]));
        } else if (type == 26) {
            e.u8(Integer.parseInt(a[0])).i32(Integer.parseInt(a[1]));
        } else {
            throw new IllegalArgumentException("mafia type 17, 18, 19, 25 or 26");
        }
        toRoom(room, e);
    }

    /** Throws a user out of the room (event 6) or bans them (16: minutes, in all rooms). */
    public synchronized void kick(String nick) {
        User u = user(nick);
        leave(u);
        post(u, event(6));
    }

    public synchronized void ban(String nick, int minutes, boolean anyRoom) {
        User u = user(nick);
        u.bannedFrom = anyRoom ? "" : u.room;
        u.bannedUntil = System.currentTimeMillis() + minutes * 60000L;
        leave(u);
        post(u, event(16).i32(minutes).bool(anyRoom));
    }

    public synchronized void warn(String nick) {
        post(user(nick), event(15));
    }

    private void toRoom(String room, Wire.Out e) {
        for (User u : inRoom(room)) post(u, e);
    }

    private User user(String nick) {
        User u = find(nick);
        if (u == null) throw new IllegalArgumentException("no user " + nick);
        return u;
    }

    /** Runs one console command (syntax in the header comment) and returns what to print. */
    public String command(String line) {
        String[] w = line.trim().split("\\s+", 4);
        try {
            switch (w[0]) {
                case "game":
                    String[] list = w.length > 3 ? w[3].split(";") : new String[0];
                    String[][] entries = new String[list.length][];
                    for (int i = 0; i < list.length; i++) entries[i] = list[i].trim().split("\\|", -1);
                    game(w[1], Integer.parseInt(w[2]), entries);
                    return "game " + w[2] + " started in " + w[1];
                case "host":
                    host(w[1], Integer.parseInt(w[2]), w[3]);
                    return "ok";
                case "mafia":
                    int type = Integer.parseInt(w[2]);
                    mafia(w[1], type, type == 17 || type == 18 ? w[3].split("\\s+", 2) : w[3].split("\\s+"));
                    return "ok";
                case "kick":
                    kick(w[1]);
                    return "ok";
                case "ban":
                    ban(w[1], Integer.parseInt(w[2]), w.length > 3 && w[3].equals("all"));
                    return "ok";
                case "warn":
                    warn(w[1]);
                    return "ok";
                case "update":
                    String[] f = line.trim().split("\\s+");
                    offerUpdate(f.length > 1 && f[1].equals("off") ? "" : String.join("\t",
                        Arrays.copyOfRange(f, 1, f.length)));
                    return "update offer: \"" + update.replace('\t', ' ') + "\"";
                case "catalogue":
                    String[] c = line.trim().split("\\s+");
                    offerCatalogue(c[1], Files.readAllBytes(new File(c[2]).toPath()), c.length > 3 ? c[3] : null);
                    return "catalogue " + c[1] + " offered, version " + offers.get(c[1])[0];
                case "who":
                    return who();
                default:
                    return "unknown command; see the header of StandInServer.java";
            }
        } catch (Exception e) {
            return "error: " + e;
        }
    }

    private synchronized String who() {
        StringBuilder sb = new StringBuilder();
        for (User u : ids.values()) {
            sb.append(u.id).append(' ').append(u.nick).append(isOnline(u, System.currentTimeMillis()) ? " online"
                : " offline").append(u.room != null ? " in " + u.room : "").append(", fame ").append(u.fame)
                .append('\n');
        }
        return sb.append("rooms: ").append(rooms).toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** args: [TouryChat.jad] (ports of Server_URL_347 and Proxy_URL_347) or: socketPort httpPort. */
    public static void main(String[] args) throws Exception {
        File jad = new File(args.length == 1 ? args[0] : "TouryChat.jad");
        int socketPort, httpPort;
        if (args.length >= 2) {
            socketPort = Integer.parseInt(args[0]);
            httpPort = Integer.parseInt(args[1]);
        } else {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(jad)) {
                p.load(in);
            }
            socketPort = URI.create(p.getProperty("Server_URL_347").trim()).getPort();
            httpPort = URI.create(p.getProperty("Proxy_URL_347").trim()).getPort();
        }
        File dir = jad.getAbsoluteFile().getParentFile();
        StandInServer server = new StandInServer(socketPort, httpPort, new File(dir, "src/main/resources"));
        server.start();
        System.out.println("TouryChat stand-in server: socket 127.0.0.1:" + server.getSocketPort()
            + ", http 127.0.0.1:" + server.getHttpPort() + ", rooms " + server.rooms);
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = stdin.readLine()) != null;) {
            if (!line.trim().isEmpty()) System.out.println(server.command(line));
        }
        Thread.currentThread().join();      // keep serving after standard input ends
    }
}
