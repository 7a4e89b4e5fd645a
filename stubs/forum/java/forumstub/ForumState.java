/*
 * Keeps forums, topics and posts in memory, built by load from the seed with each post dated 37
 * minutes after the one before, and answers every XML-RPC method name through the single handler
 * call. begin has to run before each request, because it sets the exchange and the user from the
 * session cookie, and call reads both. Per-user read counts, set by get_thread and keyed by "" for
 * guests, decide new_post and get_new_topic. A successful login stores a session token and sends
 * it as a Set-Cookie header, and rss() builds the feed from the ten latest posts.
 */
package forumstub;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;

/**
 * Stand-in for the forum's data and API methods, in memory, seeded from forum-seed.json. Text that
 * the app decodes from bytes goes out as base64; writes need a logged-in user; an unknown id is
 * answered with a fault.
 */
class ForumState implements XmlRpcHandlerMapping {

	/** forum-seed.json as Gson reads it; a post is [author, text], {base} the server's address. */
	static class Seed {
		String name, description, latestTopic;
		Map<String, String> users;
		List<Forum> forums;
		List<SeedTopic> topics;
	}

	static class SeedTopic {
		String id, forum, mode, title;
		List<String[]> posts;
	}

	static class Forum {
		String id, name, description = "", url;
		boolean subOnly;
		List<Forum> children = new ArrayList<Forum>();
	}

	static class Topic {
		String id, forumId, mode, title;
		List<Post> posts = new ArrayList<Post>();
		Set<String> subscribers = new HashSet<String>();
	}

	static class Post {
		String id, title, content, author;
		Date time;
		Topic topic;
	}

	private Seed seed;
	private String base;
	private final Map<String, Forum> forums = new HashMap<String, Forum>();
	private final Map<String, Topic> topics = new LinkedHashMap<String, Topic>();
	private final Map<String, Post> posts = new HashMap<String, Post>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** Per user ("" for guests), the number of posts of each topic already read. */
	private final Map<String, Map<String, Integer>> read = new HashMap<String, Map<String, Integer>>();
	private int nextId = 100;
	/** 2026-11-01 10:00 UTC: the seed's posts follow it, 37 minutes apart. */
	private long clock = 1793527200000L;
	private HttpExchange exchange;
	private String user;

	static ForumState load(Seed seed, String base) {
		ForumState state = new ForumState();
		state.seed = seed;
		state.base = base;
		state.index(seed.forums);
		for (SeedTopic t : seed.topics) {
			Topic topic = state.addTopic(t.id, t.forum, t.mode, t.title);
			for (String[] post : t.posts)
				state.addPost(topic, post[0], post[1].replace("{base}", base), new Date(state.clock += 37 * 60000));
		}
		return state;
	}

	private void index(List<Forum> list) {
		for (Forum forum : list) {
			forums.put(forum.id, forum);
			index(forum.children);
		}
	}

	private Topic addTopic(String id, String forumId, String mode, String title) {
		Topic topic = new Topic();
		topic.id = id;
		topic.forumId = forumId;
		topic.mode = mode;
		topic.title = title;
		topics.put(id, topic);
		return topic;
	}

	private Post addPost(Topic topic, String author, String content, Date time) {
		Post post = new Post();
		post.id = String.valueOf(nextId++);
		post.title = topic.posts.isEmpty() ? topic.title : "Re: " + topic.title;
		post.content = content;
		post.author = author;
		post.time = time;
		post.topic = topic;
		topic.posts.add(post);
		posts.put(post.id, post);
		return post;
	}

	/** Called for each HTTP request: the session cookie tells who is logged in. */
	void begin(HttpExchange exchange) {
		this.exchange = exchange;
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		user = null;
		if (cookie != null)
			for (String part : cookie.split(";\\s*"))
				if (part.startsWith(ForumServer.SESSION + "="))
					user = sessions.get(part.substring(ForumServer.SESSION.length() + 1));
	}

	public XmlRpcHandler getHandler(String name) {
		return this::call;
	}

	private Object call(XmlRpcRequest request) throws XmlRpcException {
		switch (request.getMethodName()) {
		case "get_config":
			return map("forum_name", bytes(seed.name), "forum_description", bytes(seed.description),
					"get_latest_topic", seed.latestTopic, "goto_unread", "0");
		case "login": {
			String login = text(request, 0);
			boolean ok = seed.users.containsKey(login) && seed.users.get(login).equals(text(request, 1));
			if (ok) {
				String token = UUID.randomUUID().toString();
				sessions.put(token, login);
				exchange.getResponseHeaders().add("Set-Cookie", ForumServer.SESSION + "=" + token + "; Path=/");
			}
			return map("result", ok, "result_text",
					bytes(ok ? "Bienvenue " + login : "Identifiant ou mot de passe incorrect"));
		}
		case "logout_user":
			sessions.values().remove(user);
			return user == null ? "Aucune session" : "Au revoir " + user;
		case "get_forum":
			return forumList(seed.forums, "-1");
		case "get_topic": {
			String forumId = (String) request.getParameter(0);
			forum(forumId);
			List<Topic> list = new ArrayList<Topic>();
			for (Topic topic : topics.values())
				if (topic.forumId.equals(forumId) && topic.mode.equals(request.getParameter(3)))
					list.add(topic);
			return topicPage(list, request, 1);
		}
		case "get_thread": {
			Topic topic = topic((String) request.getParameter(0));
			int start = (Integer) request.getParameter(1), end = (Integer) request.getParameter(2);
			List<Object> page = new ArrayList<Object>();
			for (int i = start; i <= end && i < topic.posts.size(); i++) {
				Post post = topic.posts.get(i);
				page.add(map("post_id", post.id, "post_title", bytes(post.title), "post_content", bytes(post.content),
						"post_author_name", bytes(post.author), "icon_url", base + "/images/avatar.png",
						"post_time", post.time));
			}
			readCounts().put(topic.id, topic.posts.size());
			return map("posts", page.toArray(), "total_post_num", topic.posts.size(), "forum_id", topic.forumId,
					"forum_name", bytes(forum(topic.forumId).name), "topic_title", bytes(topic.title),
					"can_reply", user != null, "can_subscribe", user != null,
					"is_subscribed", topic.subscribers.contains(user));
		}
		case "get_subscribed_topic": {
			List<Topic> list = new ArrayList<Topic>();
			for (Topic topic : topics.values())
				if (topic.subscribers.contains(user))
					list.add(topic);
			return topicPage(list, request, 0);
		}
		case "get_new_topic":
		case "get_latest_topic": {
			List<Topic> list = new ArrayList<Topic>();
			for (Topic topic : topics.values())
				if (request.getMethodName().equals("get_latest_topic") || isNew(topic))
					list.add(topic);
			return topicPage(list, request, 0);
		}
		case "reply_post": {
			needLogin();
			Topic topic = topic((String) request.getParameter(1));
			addPost(topic, user, text(request, 3), new Date());
			return map("result", true);
		}
		case "new_topic": {
			needLogin();
			Forum forum = forum((String) request.getParameter(0));
			if (forum.subOnly || forum.url != null)
				throw new XmlRpcException(3, "Ce forum n'accepte pas de sujet");
			Topic topic = addTopic(String.valueOf(nextId++), forum.id, "general", text(request, 1));
			addPost(topic, user, text(request, 2), new Date());
			return map("result", true, "topic_id", topic.id);
		}
		case "get_raw_post": {
			Post post = post((String) request.getParameter(0));
			return map("post_id", post.id, "post_title", bytes(post.title), "post_content", bytes(post.content));
		}
		case "save_raw_post": {
			needLogin();
			Post post = post((String) request.getParameter(0));
			if (!post.author.equals(user))
				throw new XmlRpcException(4, "Vous ne pouvez modifier que vos messages");
			post.title = text(request, 1);
			post.content = text(request, 2);
			return map("result", true);
		}
		case "subscribe_topic":
		case "unsubscribe_topic": {
			needLogin();
			Topic topic = topic((String) request.getParameter(0));
			if (request.getMethodName().equals("subscribe_topic"))
				topic.subscribers.add(user);
			else
				topic.subscribers.remove(user);
			return map("result", true);
		}
		default:
			throw new XmlRpcException(1, "Méthode inconnue : " + request.getMethodName());
		}
	}

	private Object[] forumList(List<Forum> list, String parentId) {
		List<Object> result = new ArrayList<Object>();
		for (Forum forum : list) {
			Map<String, Object> entry = map("forum_id", forum.id, "parent_id", parentId, "forum_name",
					bytes(forum.name), "description", bytes(forum.description), "logo_url", base + "/images/logo.png",
					"new_post", false, "sub_only", forum.subOnly, "child", forumList(forum.children, forum.id));
			if (forum.url != null)
				entry.put("url", forum.url);
			result.add(entry);
		}
		return result.toArray();
	}

	/** The topics, latest first, from start to end (both included), read from the parameters at first. */
	private Map<String, Object> topicPage(List<Topic> list, XmlRpcRequest request, int first) throws XmlRpcException {
		list.sort((a, b) -> last(b).time.compareTo(last(a).time));
		int start = (Integer) request.getParameter(first), end = (Integer) request.getParameter(first + 1);
		List<Object> page = new ArrayList<Object>();
		for (int i = start; i <= end && i < list.size(); i++) {
			Topic topic = list.get(i);
			Post last = last(topic);
			page.add(map("topic_id", topic.id, "forum_id", topic.forumId, "forum_name",
					bytes(forum(topic.forumId).name), "topic_title", bytes(topic.title), "topic_author_name",
					bytes(topic.posts.get(0).author), "icon_url", base + "/images/avatar.png", "reply_number",
					topic.posts.size() - 1, "new_post", isNew(topic), "is_subscribed", topic.subscribers.contains(user),
					"post_time", topic.posts.get(0).time, "last_reply_time", last.time));
		}
		return map("total_topic_num", list.size(), "topics", page.toArray());
	}

	/** The latest posts as an RSS 2.0 feed. */
	String rss() {
		List<Post> latest = new ArrayList<Post>(posts.values());
		latest.sort((a, b) -> b.time.compareTo(a.time));
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>"
				+ "<title>" + escape(seed.name) + "</title><link>" + base + "</link>");
		for (Post post : latest.subList(0, Math.min(10, latest.size())))
			xml.append("<item><title>").append(escape(post.title)).append("</title><link>").append(base)
					.append("/topic/").append(post.topic.id).append("</link><description>")
					.append(escape(post.author)).append("</description><pubDate>").append(rfc822.format(post.time))
					.append("</pubDate><content:encoded>")
					.append(escape("<p>" + escape(post.content).replace("\n", "<br/>") + "</p>"))
					.append("</content:encoded></item>");
		return xml.append("</channel></rss>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private Map<String, Integer> readCounts() {
		return read.computeIfAbsent(user == null ? "" : user, k -> new HashMap<String, Integer>());
	}

	private boolean isNew(Topic topic) {
		return readCounts().getOrDefault(topic.id, 0) < topic.posts.size();
	}

	private static Post last(Topic topic) {
		return topic.posts.get(topic.posts.size() - 1);
	}

	private void needLogin() throws XmlRpcException {
		if (user == null)
			throw new XmlRpcException(2, "Vous devez être connecté");
	}

	private Forum forum(String id) throws XmlRpcException {
		return found(forums.get(id), "Forum inconnu : " + id);
	}

	private Topic topic(String id) throws XmlRpcException {
		return found(topics.get(id), "Sujet inconnu : " + id);
	}

	private Post post(String id) throws XmlRpcException {
		return found(posts.get(id), "Message inconnu : " + id);
	}

	private static <T> T found(T value, String message) throws XmlRpcException {
		if (value == null)
			throw new XmlRpcException(5, message);
		return value;
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static String text(XmlRpcRequest request, int index) {
		return new String((byte[]) request.getParameter(index), StandardCharsets.UTF_8);
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}
}
