// Stand-in for the app's backend (its in-memory state and calls), not the real server: users, groups, threads, messages, commendations.
package server;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.function.Function;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.BooleanNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.node.TextNode;

/** All state and every call. Not thread-safe by itself: Server calls it under one lock (the Store). */
class Store {
    static final JsonNodeFactory F = JsonNodeFactory.instance;
    static final String[] PACKS = {"default", "nero", "aqualien", "bunny", "beaver", "bat", "veggie"};
    static final int[] PACK_SIZES = {32, 40, 56, 32, 24, 16, 16};
    static final List<String> KINDS = Arrays.asList("courageous", "creative", "credible", "caring");
    static final List<String> PROFILE_FIELDS = Arrays.asList("firstname", "lastname", "avatar", "coverPhoto",
            "mood_sticker", "status", "position", "about", "goal");

    /** An error whose message is shown to the user as it is. */
    static class Err extends RuntimeException {
        Err(String message) { super(message); }
    }

    static class User {
        String id, email, password, firstname = "", lastname = "", position = "", status = "", avatar = "",
                coverPhoto = "", goal = "", about = "", mood_sticker = "";
        long lastActivity;
        boolean verified, admin, listed = true;
        final Set<String> contacts = new LinkedHashSet<>();
    }

    static class Group {
        String id, name = "", picture = "", type = "private", discussion;
        long lastActivity;
        final List<String> members = new ArrayList<>();
        final Set<String> archivedBy = new HashSet<>();
        final Map<String, String> notify = new HashMap<>();
    }

    static class Topic {
        String id, uid, gid, name = "", type = "topic";
        long created, lastActivity;
        final List<Msg> messages = new ArrayList<>();
        final Map<String, Integer> unread = new HashMap<>();
        final Set<String> readBy = new HashSet<>(), openedBy = new HashSet<>();
    }

    static class Msg {
        String id, tid, gid, uid, type = "text", data = "";
        long segment, created, lastEdited;
        boolean deleted;
        double ratio;
    }

    static class Commend {
        String id, to, from, sticker, type, message = "", msgId;
        long created;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Topic> topics = new LinkedHashMap<>();
    final Map<String, Msg> messages = new LinkedHashMap<>();
    final Map<String, Commend> commends = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final List<Server.Conn> conns = new ArrayList<>();
    final List<String> everyoneGroups = new ArrayList<>();
    final ObjectNode network, stickerData = F.objectNode();

    private static long counter = new Random().nextInt(1 << 24);

    /** A Mongo-style id: 24 hex digits. */
    static synchronized String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++counter);
    }

    static long now() {
        return System.currentTimeMillis();
    }

    Store(JsonNode seed) {
        network = (ObjectNode) seed.get("network");
        for (int i = 0; i < PACKS.length; i++) {
            ObjectNode pack = stickerData.putObject(PACKS[i]);
            for (int n = 0; n < PACK_SIZES[i]; n++) {
                ObjectNode s = pack.putObject(String.valueOf(n));
                s.put("size", 1.0);
                s.put("ratio", 1.0);
            }
        }
        for (JsonNode j : seed.path("users")) {
            User u = new User();
            u.id = j.get("_id").asText();
            u.email = j.get("email").asText();
            u.password = j.get("password").asText();
            u.firstname = j.path("firstname").asText();
            u.lastname = j.path("lastname").asText();
            u.admin = j.path("isNetworkAdmin").asBoolean();
            u.verified = j.path("isVerified").asBoolean();
            u.listed = j.path("listed").asBoolean(true);
            u.lastActivity = now();
            users.put(u.id, u);
        }
        for (JsonNode j : seed.path("groups")) {
            String owner = j.path("members").path(0).asText();
            Group g = newGroup(j.get("_id").asText(), j.path("name").asText(), j.path("type").asText(), owner);
            for (JsonNode m : j.path("members")) if (!g.members.contains(m.asText())) g.members.add(m.asText());
            if (j.path("everyone").asBoolean()) everyoneGroups.add(g.id);
            for (JsonNode t : j.path("threads")) {
                Topic topic = newTopic(t.get("_id").asText(), g, owner, t.path("name").asText(), "topic");
                for (JsonNode m : t.path("messages"))
                    storeMessage(owner, m.get("_id").asText(), topic.id, g.id, str(m, "type"),
                            m.path("data").asText(), null, false, new ArrayList<>());
                // Seeded topics come after the discussion thread, so the announcement group opens on its topic.
                topic.lastActivity = Math.max(topic.lastActivity, topics.get(g.discussion).lastActivity + 1);
                g.lastActivity = Math.max(g.lastActivity, topic.lastActivity);
            }
        }
    }

    // ---- lookups and parameters

    static String str(JsonNode n) {
        return n == null || n.isNull() || n.isMissingNode() ? null : n.asText();
    }

    static String str(JsonNode n, String field) {
        String s = str(n.path(field));
        return s == null ? "" : s;
    }

    User user(String id) {
        User u = id == null ? null : users.get(id);
        if (u == null) throw new Err("This user does not exist.");
        return u;
    }

    Group group(String id) {
        Group g = id == null ? null : groups.get(id);
        if (g == null) throw new Err("This group does not exist.");
        return g;
    }

    Topic topic(String id) {
        Topic t = id == null ? null : topics.get(id);
        if (t == null) throw new Err("This topic does not exist.");
        return t;
    }

    User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    /** Members pass; a public group takes anyone of the network in; others are refused. */
    Group member(Group g, String me, boolean joinPublic) {
        if (!g.members.contains(me)) {
            if (!joinPublic || !"public".equals(g.type)) throw new Err("You are not a member of this group.");
            g.members.add(me);
        }
        return g;
    }

    static <T> List<T> page(List<T> list, JsonNode options, int defaultLimit) {
        int skip = Math.max(0, options.path("skip").asInt(0)), limit = options.path("limit").asInt(defaultLimit);
        if (skip >= list.size()) return new ArrayList<>();
        return list.subList(skip, limit > 0 ? Math.min(list.size(), skip + limit) : list.size());
    }

    static <T> ArrayNode array(Collection<T> items, Function<T, JsonNode> render) {
        ArrayNode a = F.arrayNode();
        for (T t : items) a.add(render.apply(t));
        return a;
    }

    List<User> networkUsers() {
        List<User> l = new ArrayList<>();
        for (User u : users.values()) if (u.listed) l.add(u);
        l.sort(Comparator.comparing((User u) -> (u.firstname + " " + u.lastname + " " + u.email).toLowerCase()));
        return l;
    }

    List<Commend> received(String uid, long since) {
        List<Commend> l = new ArrayList<>();
        for (Commend c : commends.values()) if (c.to.equals(uid) && c.created >= since) l.add(0, c);
        return l;
    }

    // ---- the objects as the app reads them (every key always present)

    ObjectNode json(User u) {
        ObjectNode o = F.objectNode();
        o.put("_id", u.id);
        o.put("email", u.email);
        o.put("firstname", u.firstname);
        o.put("lastname", u.lastname);
        o.put("position", u.position);
        o.put("status", u.status);
        o.put("avatar", u.avatar);
        o.put("coverPhoto", u.coverPhoto);
        o.put("goal", u.goal);
        o.put("about", u.about);
        o.put("mood_sticker", u.mood_sticker);
        o.put("lastActivity", u.lastActivity);
        o.put("isVerified", u.verified);
        o.put("isNetworkAdmin", u.admin);
        int got = received(u.id, 0).size();
        o.put("level", got == 0 ? 0 : 1 + got / 10);
        return o;
    }

    ObjectNode json(Msg m, String me) {
        ObjectNode o = F.objectNode();
        o.put("_id", m.id);
        o.put("tid", m.tid);
        o.put("uid", m.uid);
        o.put("gid", m.gid);
        o.put("type", m.type);
        o.put("data", m.data);
        o.put("threadSegment", m.segment);
        o.put("created", m.created);
        o.put("lastEdited", m.lastEdited);
        o.put("deleted", m.deleted);
        o.put("ratio", m.ratio);
        o.put("user", json(users.get(m.uid)));
        Commend c = "commendation".equals(m.type) ? commends.get(m.data) : null;
        if (c != null) o.put("commendation", json(c, me, false));
        return o;
    }

    ObjectNode json(Topic t, String me) {
        ObjectNode o = F.objectNode();
        o.put("_id", t.id);
        o.put("uid", t.uid);
        o.put("gid", t.gid);
        o.put("name", t.name);
        o.put("type", t.type);
        o.put("unreadCount", t.unread.getOrDefault(me, 0));
        o.put("openCount", t.openedBy.size());
        o.put("readByCount", t.readBy.size());
        o.put("lastActivity", t.lastActivity);
        o.put("created", t.created);
        o.put("user", json(users.get(t.uid)));
        if (!t.messages.isEmpty()) o.put("lastMessage", json(t.messages.get(t.messages.size() - 1), me));
        return o;
    }

    ObjectNode json(Group g, String me) {
        ObjectNode o = F.objectNode();
        o.put("_id", g.id);
        // A group without a name is shown to each member under the names of its other members.
        StringJoiner others = new StringJoiner(", ");
        for (String uid : g.members) if (!uid.equals(me)) others.add((users.get(uid).firstname + " " + users.get(uid).lastname).trim());
        o.put("name", g.name.isEmpty() ? others.toString() : g.name);
        o.put("picture", g.picture);
        o.put("type", g.type);
        o.put("mediaCount", media(g).size());
        o.put("userCount", g.members.size());
        o.put("lastActivity", g.lastActivity);
        o.put("archived", g.archivedBy.contains(me));
        List<Topic> ts = topicsOf(g);
        if (!ts.isEmpty()) o.put("lastThread", json(ts.get(0), me));
        o.put("discussionThread", json(topics.get(g.discussion), me));
        return o;
    }

    ObjectNode json(Commend c, String me, boolean withMessage) {
        ObjectNode o = F.objectNode();
        o.put("_id", c.id);
        o.put("toUserId", c.to);
        o.put("fromUserId", c.from);
        o.put("sticker", c.sticker);
        o.put("type", c.type);
        o.put("message", c.message);
        o.put("created", c.created);
        o.put("unread", c.to.equals(me));
        o.put("toUser", json(users.get(c.to)));
        o.put("fromUser", json(users.get(c.from)));
        if (withMessage && c.msgId != null) o.put("threadMessage", json(messages.get(c.msgId), me));
        return o;
    }

    ObjectNode session(Server.Conn c, User u, String token) {
        tokens.put(token, u.id);
        c.uid = u.id;
        c.token = token;
        u.lastActivity = now();
        ObjectNode s = F.objectNode(), account = F.objectNode();
        s.put("token", token);
        s.put("serverTime", now());
        account.put("user", json(u));
        account.put("network", network);
        account.put("contacts", array(contacts(u), this::json));
        account.put("networkContacts", array(networkUsers(), this::json));
        s.put("account", account);
        s.put("stickerData", stickerData);
        return s;
    }

    List<User> contacts(User u) {
        List<User> l = new ArrayList<>();
        for (String id : u.contacts) l.add(users.get(id));
        return l;
    }

    /** The group's threads, the discussion one included, newest activity first. */
    List<Topic> topicsOf(Group g) {
        List<Topic> l = new ArrayList<>();
        for (Topic t : topics.values()) if (t.gid.equals(g.id)) l.add(t);
        l.sort(Comparator.comparingLong((Topic t) -> -t.lastActivity));
        return l;
    }

    /** The group's undeleted pictures, newest first. */
    List<Msg> media(Group g) {
        List<Msg> l = new ArrayList<>();
        for (Msg m : messages.values()) if (m.gid.equals(g.id) && "picture".equals(m.type) && !m.deleted) l.add(0, m);
        return l;
    }

    // ---- changes

    Group newGroup(String id, String name, String type, String owner) {
        Group g = new Group();
        g.id = id;
        g.name = name == null ? "" : name;
        g.type = type == null || type.isEmpty() ? "private" : type;
        g.lastActivity = now();
        g.members.add(owner);
        groups.put(id, g);
        g.discussion = newTopic(newId(), g, owner, "", "discussion").id;
        return g;
    }

    Topic newTopic(String id, Group g, String uid, String name, String type) {
        Topic t = new Topic();
        t.id = id;
        t.gid = g.id;
        t.uid = uid;
        t.name = name;
        t.type = type;
        t.created = t.lastActivity = now();
        topics.put(id, t);
        return t;
    }

    /** message.sync: an upsert by _id. New: stamped and counted. Changed data or deleted: an edit. Same: nothing. */
    Msg storeMessage(String me, String id, String tid, String gid, String type, String data, Double ratio,
                     boolean deleted, List<Object[]> out) {
        if (id == null || id.isEmpty() || tid == null || tid.isEmpty()) throw new Err("A message needs an _id and a topic.");
        Msg m = messages.get(id);
        long now = now();
        if (m != null) {
            if (!m.uid.equals(me)) throw new Err("You can only change your own messages.");
            if (!Objects.equals(m.data, data) || m.deleted != deleted) {
                m.data = data;
                m.deleted = deleted;
                m.lastEdited = now;
                if (ratio != null) m.ratio = ratio;
                final Msg changed = m;
                push(out, "message.added", uid -> json(changed, uid), groups.get(m.gid).members, me);
            }
            return m;
        }
        Topic t = topics.get(tid);
        Group g = member(group(t == null ? gid : t.gid), me, true);
        if (t == null) t = newTopic(tid, g, me, "", "topic");
        m = new Msg();
        m.id = id;
        m.tid = t.id;
        m.gid = g.id;
        m.uid = me;
        m.type = type == null || type.isEmpty() ? "text" : type;
        m.data = data == null ? "" : data;
        m.ratio = ratio == null ? 0 : ratio;
        m.deleted = deleted;
        m.segment = t.messages.size();
        m.created = now;
        t.messages.add(m);
        messages.put(id, m);
        t.lastActivity = g.lastActivity = now;
        g.archivedBy.clear();
        for (String u : g.members) if (!u.equals(me)) t.unread.merge(u, 1, Integer::sum);
        t.readBy.clear();
        t.readBy.add(me);
        final Msg added = m;
        push(out, "message.added", uid -> json(added, uid), g.members, me);
        return m;
    }

    /** Queues the event for the connected users in uids, except the one who caused it. */
    void push(List<Object[]> out, String event, Function<String, JsonNode> param, Collection<String> uids, String except) {
        for (Server.Conn c : conns) {
            if (c.uid != null && !c.uid.equals(except) && uids.contains(c.uid)) {
                ObjectNode e = F.objectNode();
                e.put("event", event);
                e.putArray("params").add(param.apply(c.uid));
                out.add(new Object[]{c, e});
            }
        }
    }

    // ---- the calls

    JsonNode call(Server.Conn c, String method, JsonNode p, List<Object[]> out) {
        JsonNode a = p.path(0);
        switch (method) {
            case "account.register": {
                String email = str(a, "email").trim(), password = str(a, "password");
                if (!email.contains("@")) throw new Err("Please enter a valid email address.");
                if (password.isEmpty()) throw new Err("Please enter a password.");
                if (byEmail(email) != null) throw new Err("An account with this email already exists.");
                User u = new User();
                u.id = newId();
                u.email = email;
                u.password = password;
                u.firstname = str(a, "firstname");
                u.lastname = str(a, "lastname");
                u.verified = true;
                users.put(u.id, u);
                for (String gid : everyoneGroups) groups.get(gid).members.add(u.id);
                return session(c, u, UUID.randomUUID().toString());
            }
            case "account.login": {
                User u = byEmail(String.valueOf(str(p.path(0))).trim());
                if (u == null || !u.password.equals(str(p.path(1)))) throw new Err("The email or password is incorrect.");
                return session(c, u, UUID.randomUUID().toString());
            }
            case "account.resume": {
                String uid = tokens.get(String.valueOf(str(a)));
                if (uid == null) throw new Err("This session has ended. Please sign in again.");
                return session(c, users.get(uid), str(a));
            }
        }
        if (c.uid == null) throw new Err("Not signed in.");
        final String me = c.uid;
        User my = users.get(me);
        my.lastActivity = now();
        switch (method) {
            case "account.logout":
                tokens.remove(c.token);
                c.uid = c.token = null;
                return BooleanNode.TRUE;
            case "account.update": {
                for (Iterator<String> it = a.getFieldNames(); it.hasNext(); ) {
                    String f = it.next(), v = String.valueOf(str(a.get(f)));
                    if (!PROFILE_FIELDS.contains(f)) throw new Err("The field \"" + f + "\" cannot be changed.");
                    switch (f) {
                        case "firstname": my.firstname = v; break;
                        case "lastname": my.lastname = v; break;
                        case "avatar": my.avatar = v; break;
                        case "coverPhoto": my.coverPhoto = v; break;
                        case "mood_sticker": my.mood_sticker = v; break;
                        case "status": my.status = v; break;
                        case "position": my.position = v; break;
                        case "about": my.about = v; break;
                        default: my.goal = v;
                    }
                }
                return json(my);
            }
            case "account.updatePassword": {
                String fresh = String.valueOf(str(p.path(0)));
                if (!my.password.equals(str(p.path(1)))) throw new Err("The current password is incorrect.");
                if (fresh.length() < 6) throw new Err("The new password must have at least 6 characters.");
                my.password = fresh;
                return BooleanNode.TRUE;
            }
            case "account.markAllRead":
                for (Topic t : topics.values()) t.unread.remove(me);
                return BooleanNode.TRUE;

            case "user.get":
                return json(user(str(a)));
            case "user.addContact":
                my.contacts.add(user(str(a)).id);
                return BooleanNode.TRUE;
            case "user.removeContact":
                my.contacts.remove(user(str(a)).id);
                return BooleanNode.TRUE;
            case "user.getContacts":
                return array(contacts(my), this::json);
            case "user.queryNetworkContacts":
                return array(page(networkUsers(), a, 50), this::json);
            case "search.users": {
                String[] words = String.valueOf(str(a)).toLowerCase().trim().split("\\s+");
                List<User> hits = new ArrayList<>();
                for (User u : networkUsers()) {
                    List<String> parts = new ArrayList<>(Arrays.asList((u.firstname + " " + u.lastname).toLowerCase().split("\\s+")));
                    parts.add(u.email.toLowerCase());
                    boolean all = !words[0].isEmpty();
                    for (String w : words) all &= parts.stream().anyMatch(s -> s.startsWith(w));
                    if (all) hits.add(u);
                }
                return array(hits, this::json);
            }
            case "search.messages": {
                String term = String.valueOf(str(a)).toLowerCase(), gid = str(p.path(1));
                ArrayNode hits = F.arrayNode();
                List<Msg> all = new ArrayList<>(messages.values());
                Collections.reverse(all);
                for (Msg m : all) {
                    Group g = groups.get(m.gid);
                    if (hits.size() >= 30 || term.isEmpty()) break;
                    if (!"text".equals(m.type) || m.deleted || !m.data.toLowerCase().contains(term)
                            || (gid != null && !gid.equals(m.gid))
                            || !(g.members.contains(me) || "public".equals(g.type))) continue;
                    List<Msg> thread = topics.get(m.tid).messages;
                    int i = (int) m.segment;
                    ObjectNode hit = hits.addObject();
                    hit.put("message", json(m, me));
                    hit.put("thread", json(topics.get(m.tid), me));
                    hit.put("group", json(g, me));
                    hit.put("messagesBefore", array(i > 0 ? thread.subList(i - 1, i) : thread.subList(0, 0), x -> json(x, me)));
                    hit.put("messagesAfter", array(thread.subList(i + 1, Math.min(thread.size(), i + 2)), x -> json(x, me)));
                }
                return hits;
            }

            case "thread.query":
                return array(page(topicsOf(group(str(a, "gid"))), p.path(1), 0), t -> json(t, me));
            case "thread.sync": {
                String id = str(a, "_id");
                if (id.isEmpty()) throw new Err("A topic needs an _id.");
                Topic t = topics.get(id);
                if (t == null) {
                    Group g = member(group(str(a, "gid")), me, true);
                    t = newTopic(id, g, me, str(a, "name"), "topic");
                    g.lastActivity = t.lastActivity;
                    g.archivedBy.clear();
                } else {
                    member(groups.get(t.gid), me, true);
                    if (str(a.path("name")) != null) t.name = str(a, "name");
                }
                return json(t, me);
            }
            case "thread.markRead": {
                Topic t = topic(str(a));
                t.unread.remove(me);
                t.readBy.add(me);
                t.openedBy.add(me);
                return BooleanNode.TRUE;
            }
            case "thread.typeAlert": {
                Topic t = topic(str(a));
                ObjectNode alert = F.objectNode();
                alert.put("tid", t.id);
                alert.put("user", json(my));
                push(out, "thread.typeAlert", uid -> alert, groups.get(t.gid).members, me);
                return BooleanNode.TRUE;
            }
            case "message.sync": {
                JsonNode r = a.path("ratio");
                return json(storeMessage(me, str(a, "_id"), str(a, "tid"), str(a, "gid"), str(a, "type"), str(a, "data"),
                        r.isNumber() ? r.asDouble() : null, a.path("deleted").asBoolean(), out), me);
            }
            case "message.query": {
                List<Msg> l = new ArrayList<>(topic(str(a, "tid")).messages);
                Collections.reverse(l);
                JsonNode before = p.path(1).path("before");
                if (before.isNumber()) l.removeIf(m -> m.segment >= before.asLong());
                return array(page(l, p.path(1), 50), m -> json(m, me));
            }

            case "group.create": {
                // A group without a name is one per set of members: asking again gives the one there is.
                Set<String> ids = new HashSet<>(Collections.singleton(me));
                for (JsonNode uid : p.path(1)) ids.add(user(uid.asText()).id);
                for (Group g : groups.values()) if (str(a, "name").isEmpty() && g.name.isEmpty() && ids.equals(new HashSet<>(g.members))) return json(g, me);
                Group g = newGroup(newId(), str(a.path("name")), null, me);
                g.picture = str(a, "coverPhoto");
                for (JsonNode uid : p.path(1)) if (!g.members.contains(user(uid.asText()).id)) g.members.add(uid.asText());
                if (p.path(2).asBoolean()) g.archivedBy.addAll(g.members);
                return json(g, me);
            }
            case "group.update": {
                Group g = member(group(str(a)), me, false);
                for (Iterator<String> it = p.path(1).getFieldNames(); it.hasNext(); ) {
                    String f = it.next(), v = String.valueOf(str(p.path(1).get(f)));
                    if (f.equals("name")) g.name = v;
                    else if (f.equals("picture")) g.picture = v;
                    else throw new Err("The field \"" + f + "\" cannot be changed.");
                }
                return json(g, me);
            }
            case "group.getNotificationSetting":
                return TextNode.valueOf(group(str(a)).notify.getOrDefault(me, "all"));
            case "group.setNotificationSetting": {
                String level = str(p.path(1));
                if (!Arrays.asList("all", "low", "none").contains(level)) throw new Err("The notification level must be all, low or none.");
                member(group(str(a)), me, false).notify.put(me, level);
                return BooleanNode.TRUE;
            }
            case "group.getUsers":
                return array(group(str(a)).members, uid -> json(users.get(uid)));
            case "group.query": {
                boolean pub = a.path("public").asBoolean();
                List<Group> l = new ArrayList<>();
                for (Group g : groups.values())
                    if (pub ? "public".equals(g.type) : g.members.contains(me) && !g.archivedBy.contains(me)) l.add(g);
                l.sort(Comparator.comparingLong((Group g) -> -g.lastActivity));
                return array(l, g -> json(g, me));
            }
            case "group.leave": {
                Group g = member(group(str(a)), me, false);
                g.members.remove(me);
                g.archivedBy.remove(me);
                return BooleanNode.TRUE;
            }
            case "group.archive":
                member(group(str(a)), me, false).archivedBy.add(me);
                return BooleanNode.TRUE;
            case "group.addUsers": {
                Group g = member(group(str(a)), me, false);
                for (JsonNode uid : p.path(1)) if (!g.members.contains(user(uid.asText()).id)) g.members.add(uid.asText());
                return json(g, me);
            }
            case "group.removeUser": {
                Group g = member(group(str(a)), me, false);
                g.members.remove(user(str(p.path(1))).id);
                return json(g, me);
            }
            case "group.media":
                return array(page(media(group(str(a))), p.path(1), 0), m -> json(m, me));

            case "commendation.create": {
                User to = user(str(a, "toUserId"));
                Commend k = new Commend();
                k.sticker = str(a, "sticker");
                k.type = str(a, "type");
                if (k.sticker.isEmpty() || k.type.isEmpty()) throw new Err("A thumbs up needs a sticker and a type.");
                k.id = newId();
                k.to = to.id;
                k.from = me;
                k.message = str(a, "message");
                k.created = now();
                commends.put(k.id, k);
                String tid = str(a.path("tid"));
                if (tid != null) {
                    Topic t = topic(tid);
                    k.msgId = storeMessage(me, newId(), t.id, t.gid, "commendation", k.id, null, false, out).id;
                }
                return json(k, me, true);
            }
            case "commendation.get": {
                Commend k = commends.get(String.valueOf(str(a)));
                if (k == null) throw new Err("This thumbs up does not exist.");
                return json(k, me, true);
            }
            case "commendation.getStatusForUser": {
                int n = received(user(str(a)).id, 0).size();
                return TextNode.valueOf(n == 0 ? "No thumbs up received yet" : n + " thumbs up received");
            }
            case "commendation.getScoreForUser": {
                User u = user(str(a));
                ArrayNode pages = F.arrayNode();
                pages.add(score(u, "This month", "month"));
                pages.add(score(u, "All time", "all"));
                return pages;
            }
            case "commendation.getAllForUser":
                return array(received(user(str(a)).id, since(str(p.path(1)))), k -> json(k, me, false));
            case "commendation.getLeaderboardUsers": {
                List<User> ranked = new ArrayList<>();
                for (User u : networkUsers()) if (!received(u.id, 0).isEmpty()) ranked.add(u);
                ranked.sort(Comparator.comparingInt((User u) -> -received(u.id, 0).size()));
                ArrayNode tiers = F.arrayNode();
                ArrayNode tier = null;
                int rank = 0, lastScore = -1, lastTier = -1;
                for (int i = 0; i < ranked.size(); i++) {
                    int score = received(ranked.get(i).id, 0).size();
                    if (score != lastScore) rank = i + 1;
                    lastScore = score;
                    int t = rank <= 3 ? 0 : rank <= 10 ? 1 : 2;
                    if (t != lastTier) tier = tiers.addArray();
                    lastTier = t;
                    ObjectNode row = tier.addObject();
                    row.put("rank", rank);
                    row.put("score", score);
                    row.put("user", json(ranked.get(i)));
                }
                return tiers;
            }
        }
        throw new Err("The server does not know the call \"" + method + "\".");
    }

    static long since(String key) {
        return "month".equals(key) ? LocalDate.now().withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() : 0;
    }

    /** One page of commendation.getScoreForUser: received counts by type, sent, other types and total. */
    ObjectNode score(User u, String title, String key) {
        long from = since(key);
        ObjectNode o = F.objectNode();
        o.put("title", title);
        o.put("key", key);
        List<Commend> got = received(u.id, from);
        for (String kind : KINDS) o.put(kind, got.stream().filter(k -> kind.equals(k.type)).count());
        o.put("sent", commends.values().stream().filter(k -> k.from.equals(u.id) && k.created >= from).count());
        o.put("other", got.stream().filter(k -> !KINDS.contains(k.type)).count());
        o.put("total", got.size());
        return o;
    }
}
