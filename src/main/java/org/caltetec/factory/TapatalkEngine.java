/*
 * Talks to an XML-RPC forum endpoint at the url_forum resource plus /mobiquo/mobiquo.php, and
 * turns its replies into the app's Topic, Thread and Post models. One engine is shared through
 * getEngine, which also stores the first Context given; that Context is used later for
 * SharedPreferences and BoardFactory. call is the synchronous, synchronized entry point used by
 * the list and thread readers. callAsync runs a request on its own thread and hands the outcome to
 * a callback on the thread that started it. Page sizes come from the nbMessage preference, which
 * is 15 when unset, and the server's maps are read by key with casts.
 */
package org.caltetec.factory;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import fr.quabevio.main.R;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.caltetec.android.XMLRPCClient;
import org.caltetec.android.XMLRPCException;
import org.caltetec.android.XMLRPCFault;
import org.caltetec.model.Board;
import org.caltetec.model.Forum;
import org.caltetec.model.Post;
import org.caltetec.model.Topic;

public class TapatalkEngine {
	private static TapatalkEngine engine;
	private XMLRPCClient client;
	private String url_base;
	private URI uri;
	public boolean isAuth = false;
	/**
	 * Static so the Context stays with the single engine; it is set only when the engine is first
	 * created, and later Contexts passed to getEngine are ignored.
	 */
	private static Context context = null;

	private TapatalkEngine (String url_base){
		this.url_base = url_base;
		// URI.create throws IllegalArgumentException when url_forum does not form a valid URI, and
		// that exception escapes getEngine.
		this.uri = URI.create (this.url_base+"/mobiquo/mobiquo.php");
		this.client = new XMLRPCClient (this.uri);
	}
	
	public static TapatalkEngine getEngine(Context _context){
		if (engine == null){
			context = _context;
			engine = new TapatalkEngine (_context.getString (R.string.url_forum));
		}
		return engine;
	}

	/**
	 * Starts a new XMLRPCMethod thread and returns at once. It must be called on a thread with a
	 * Looper, because XMLRPCMethod's Handler binds to the calling thread.
	 */
	public void callAsync (String methodName, Object[] params, XMLRPCMethodCallback callBack) {
		XMLRPCMethod method = new XMLRPCMethod (methodName, callBack);
		method.call (params);
	}

	/**
	 * Any failure of the request, XML-RPC faults included, is caught and printed here, so callers
	 * see null instead of an exception; synchronized keeps two calls on this engine from
	 * overlapping.
	 */
	public synchronized Object call (String methodName, Object[] params) throws XMLRPCException{
		Object ret = null;
		try {
			ret = client.callEx (methodName, params);
		} catch (Exception e) {
			System.out.println("methodName : " + methodName);
			System.out.println("params : " + params);
			e.printStackTrace();
		}
		return ret;
	}
	
	public List<Topic> getListTopics (Forum currentForum) {
		// general is passed as the listing mode when the caller gives none.
		return getListTopics(currentForum, "general");
	}
	public List<Topic> getListTopics (Forum currentForum, String param) {
		List<Topic> allTopics = new ArrayList<Topic>();
		if (currentForum != null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			int nbMessage = prefs.getInt("nbMessage", 15);
			
			String method = "get_topic";
			// The forum id, start 0, nbMessage and the mode; with the default preference the
			// bounds are 0 and 15.
			Object[] params = new Object[]{currentForum.getId(), 0, nbMessage, param};
			try {
				Object result = this.call (method, params);
				if (result != null) {
					HashMap<String, Object> values = (HashMap<String, Object>)result;
					if (values.get("topics") != null){
						Object[] topics = (Object[])values.get("topics");
						for(int i = 0; i < topics.length; i++){
							HashMap<String, Object> topic_data = (HashMap<String,Object>) topics[i];
							// false leaves is_subscribed as the server sent it.
							Topic topic = getTopicFromData(topic_data, false);
							allTopics.add(topic);
						}
					}
				}
			} catch (XMLRPCException e) {
				e.printStackTrace();
			}
		}
		return allTopics;
	}

	public org.caltetec.model.Thread getThread(String topic_id, int currentPostIdx) {

		org.caltetec.model.Thread thread = new org.caltetec.model.Thread();
		List<Post> allPosts = new ArrayList<Post>();

		if (topic_id != null){
			if (currentPostIdx < 0){
				currentPostIdx = 0;
			}
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// The end bound is start plus nbMessage minus one: at index 30 with the default 15,
			// the request asks for 30 to 44, a span of fifteen positions.
			int nbMessage = prefs.getInt("nbMessage", 15) - 1;

			Object[] params = new Object[]{topic_id, currentPostIdx, currentPostIdx + nbMessage};
			String method = "get_thread";
			try {
				Object result = this.call (method, params);

				if (result != null) {
					HashMap<String, Object> values = (HashMap<String, Object>)result;
					// posts, total_post_num, forum_id and can_reply are read without a presence
					// check; a missing posts, total_post_num or can_reply throws
					// NullPointerException out of this method.
					Object[] posts = (Object[])values.get("posts");
					int nbPost = (Integer)values.get("total_post_num");
					String forum_id = (String)values.get("forum_id");
					boolean can_reply = (Boolean)values.get("can_reply");
					boolean canSubscribe = false;
					if (values.get("can_subscribe") != null){
						canSubscribe = (Boolean)values.get("can_subscribe");
					}
					boolean can_delete= false;
					if (values.get("can_delete") != null){
						can_delete = (Boolean)values.get("can_delete");
					}
					boolean isSubscribed= false;
					if (values.get("is_subscribed") != null){
						isSubscribed = (Boolean)values.get("is_subscribed");
					}
					boolean is_approved= false;
					if (values.get("is_approved") != null){
						is_approved = (Boolean)values.get("is_approved");
					}
					boolean can_upload= false;
					if (values.get("can_upload") != null){
						can_upload = (Boolean)values.get("can_upload");
					}
					Integer position = null;

					String forum_name = "";
					if (values.get("forum_name") != null){
						forum_name = new String((byte[])values.get("forum_name"));
					}

					String topic_title = "";
					if (values.get("topic_title") != null){
						topic_title = new String((byte[])values.get("topic_title"));
					}


					thread.setForum_name(forum_name);
					thread.setForum_id(forum_id);
					thread.setTopic_id(topic_id);
					thread.setTopic_title(topic_title);
					thread.setIs_approved(is_approved);
					thread.setCan_delete(can_delete);
					thread.setCan_upload(can_upload);
					thread.setCan_reply(can_reply);
					thread.setCanSubscribe(canSubscribe);
					thread.setSubscribed(isSubscribed);
					thread.setNbPost(nbPost);
					thread.setPosition(position);

					// Each post gets the thread-level can_delete, while can_edit is decided per
					// post below.
					for(int i = 0; i < posts.length; i++){
						HashMap<String, Object> post_data = (HashMap<String,Object>) posts[i];
						Date postDate = (Date) post_data.get("post_time");
						// post_content, post_author_name and post_title must be present as byte
						// arrays; they are decoded with the platform default charset.
						String message = new String((byte[])post_data.get("post_content"));
						String post_author_name = new String((byte[]) post_data.get("post_author_name"));
						String icon_url = (String) post_data.get("icon_url");

						boolean can_edit = false;
						// can_edit is looked up in the post map. When it is absent, editing is
						// allowed only on posts whose author name equals the stored login.
						if (post_data.get("can_edit") != null){
							can_edit = (Boolean)post_data.get("can_edit");
						}else{
							String username = prefs.getString("login", "");
							can_edit = username.equals(post_author_name);
						}
						String post_title = new String((byte[])post_data.get("post_title"));

						Post post = new Post();
						post.setPost_id((String)post_data.get("post_id"));
						post.setCan_delete(can_delete);
						post.setIcon_url(icon_url);
						post.setPost_author_name(post_author_name);
						post.setPost_content(message);
						post.setPost_time(postDate);
						post.setCan_edit(can_edit);
						post.setPost_title(post_title);
						allPosts.add(post);
					}
					thread.setPosts(allPosts);
				}
			} catch (XMLRPCException e) {
				e.printStackTrace();
			}
		}
		return thread;
	}

	/**
	 * Only the first page of subscribed topics is fetched, with bounds 0 and nbMessage; isFav true
	 * marks each returned topic subscribed when the server sends the flag.
	 */
	public List<Topic> getFavTopics() {
		List<Topic> allTopics = new ArrayList<Topic>();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int nbMessage = prefs.getInt("nbMessage", 15);

		String method = "get_subscribed_topic";
		Object[] params = new Object[]{0, nbMessage};
		try {
			Object result = this.call (method, params);

			if (result != null) {
				HashMap<String, Object> values = (HashMap<String, Object>)result;
				if (values.get("topics") != null){
					Object[] topics = (Object[])values.get("topics");
					for(int i = 0; i < topics.length; i++){
						HashMap<String, Object> topic_data = (HashMap<String,Object>) topics[i];
						Topic topic = getTopicFromData(topic_data, true);
						allTopics.add(topic);
					}
				}
			}
		} catch (XMLRPCException e) {
			e.printStackTrace();
		}
		return allTopics;
	}

	public List<Topic> getNewTopics(int startIdx) {
		List<Topic> allTopics = new ArrayList<Topic>();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int nbMessage = prefs.getInt("nbMessage", 15);

		String method = "get_new_topic";
		// May build the Board on first use, which makes the get_config and get_forum calls
		// synchronously before this request.
		Board board = BoardFactory.getInstance(context);
		if (board.isGetLatestTopic()){
			method = "get_latest_topic";
		}

		// Example: startIdx 15 with the default page size asks for 15 to 30.
		Object[] params = new Object[]{startIdx, startIdx + nbMessage};
		try {
			Object result = this.call (method, params);

			if (result != null) {
				HashMap<String, Object> values = (HashMap<String, Object>)result;
				if (values.get("topics") != null){
					Object[] topics = (Object[])values.get("topics");
					for(int i = 0; i < topics.length; i++){
						HashMap<String, Object> topic_data = (HashMap<String,Object>) topics[i];
						Topic topic = getTopicFromData(topic_data, false);
						allTopics.add(topic);
					}
				}
			}
		} catch (XMLRPCException e) {
			e.printStackTrace();
		}
		return allTopics;
	}
	
	/**
	 * Turns one topic map into a Topic. Missing text fields become empty strings, while
	 * reply_number, the dates and forum_id stay null when absent.
	 */
	private Topic getTopicFromData(HashMap<String, Object> topic_data, boolean isFav) {
		String topic_id = (String) topic_data.get("topic_id");
		Boolean new_post = (Boolean) topic_data.get("new_post");

		String forum_name = "";
		if (topic_data.get("forum_name") != null){
			forum_name = new String((byte[]) topic_data.get("forum_name"));
		}

		String topic_author_name = "";
		if (topic_data.get("topic_author_name") != null){
			topic_author_name = new String((byte[]) topic_data.get("topic_author_name"));
		}
		// Later names win: last_reply_author_name over post_author_name over topic_author_name, so
		// the field holds the last replier when the server sends one.
		if (topic_data.get("post_author_name") != null){
			topic_author_name = new String((byte[]) topic_data.get("post_author_name"));
		}
		if (topic_data.get("last_reply_author_name") != null){
			topic_author_name = new String((byte[]) topic_data.get("last_reply_author_name"));
		}

		String topic_title = "";
		if (topic_data.get("topic_title") != null){
			topic_title = new String((byte[]) topic_data.get("topic_title"));
		}

		String icon_url = "";
		if (topic_data.get("icon_url") != null){
			icon_url = (String) topic_data.get("icon_url");
		}

		// isFav forces true only when the server sent the flag. With isFav true, a false flag
		// becomes true, but an absent flag stays null and the Topic keeps its own value.
		Boolean is_subscribed = (Boolean) topic_data.get("is_subscribed");
		if (is_subscribed != null){
			is_subscribed = isFav||is_subscribed;
		}

		Integer reply_number = (Integer) topic_data.get("reply_number");
		String forum_id = (String) topic_data.get("forum_id");

		Date last_reply_time = (Date) topic_data.get("last_reply_time");
		Date post_time = (Date) topic_data.get("post_time");
		Topic topic = new Topic();
		topic.setForum_name(forum_name);
		if (is_subscribed != null){
			topic.setIs_subscribed(is_subscribed);
		}
		if (new_post != null){
			topic.setNewPost(new_post);
		}
		topic.setTopic_id(topic_id);
		topic.setForum_id(forum_id);
		topic.setTopic_author_name(topic_author_name);
		topic.setTopic_title(topic_title);
		topic.setIcon_url(icon_url);
		topic.setReply_number(reply_number);
		topic.setLast_reply_time(last_reply_time);
		topic.setPost_time(post_time);
		return topic;
	}

	/**
	 * Both methods run through the Handler on the thread that created the XMLRPCMethod; callError
	 * receives the exception's message.
	 */
	public interface XMLRPCMethodCallback{
		void callFinished (Object result);
		void callError(String message);
	}

	/**
	 * Inner, not static, so run can reach the enclosing engine's client.
	 */
	class XMLRPCMethod extends Thread {
		private String method;
		private Object[] params;
		private XMLRPCMethodCallback callBack;
		private Handler handler;

		public XMLRPCMethod (String method, XMLRPCMethodCallback callBack) {
			this.method = method;
			this.callBack = callBack;
			// new Handler() binds to the Looper of the constructing thread, and throws
			// RuntimeException if that thread has none.
			this.handler = new Handler();
		}

		/**
		 * Sends the request with null params.
		 */
		public void call () {
			call (null);
		}

		/**
		 * start may run only once per Thread, so each XMLRPCMethod serves a single request; a
		 * second call throws IllegalThreadStateException.
		 */
		public void call (Object[] params) {
			this.params = params;
			start ();
		}

		@Override
		public void run () {
			try {
				// Calls the client directly rather than through call, so errors reach the callback
				// instead of turning into null, and the engine lock is not taken.
				final Object result = TapatalkEngine.this.client.callEx (this.method, this.params);
				handler.post (new Runnable () {
					public void run() {
						callBack.callFinished (result);
					}
				});
			} catch (final XMLRPCFault e) {
				handler.post (new Runnable () {
					public void run() {
						callBack.callError(e.getMessage());
					}
				});
			} catch (final XMLRPCException e) {
				// Must follow the XMLRPCFault catch; reversing the order would not compile, since
				// the fault type falls under the broader exception.
				handler.post (new Runnable () {
					public void run() {
						callBack.callError(e.getMessage());
					}
				});
			}
		}
		
	}
}
