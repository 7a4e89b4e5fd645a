/*
 * Edits and sends forum messages: a reply, a change to an existing post, or a new topic, chosen by
 * the REPLY_TYPE extra. onCreate reads the ids, title and starting text from the intent extras and
 * fills the two fields. For an edit, it also fetches the post's raw text asynchronously into the
 * message field. On submit, a signature is added for replies only when the useSignature preference
 * is on, which it is by default. The parameter array for the chosen server method is then built
 * and sent with callAsync. A successful result closes the screen, and failures are shown as
 * toasts.
 */
package fr.quabevio.main;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.WazaBe.HoloEverywhere.sherlock.SActivity;
import com.WazaBe.HoloEverywhere.widget.Toast;

import java.util.HashMap;

import org.caltetec.factory.TapatalkEngine;

public class AnswerMessageActivity extends SActivity {
	/**
	 * Intent extra keys that callers must use when starting this activity.
	 */
	public static final String FORUM_ID = "forumId";
	public static final String TOPIC_TITLE = "title";
	public static final String TOPIC_ID = "topicId";
	public static final String REPLY_TYPE = "replyType";
	public static final String POST_ID = "postId";
	/** The message field's starting text, e.g. a quoted post. */
	public static final String MESSAGE = "message";
	String title; 
	String topicId; 
	String forumId; 
	String postId; 

	/**
	 * Replaced in onCreate by the value of the REPLY_TYPE extra.
	 */
	private RequestType requestType = RequestType.newPost;

	public enum RequestType{
		newPost, editPost, newTopic;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_topic);

		// The starting intent must carry extras, or getExtras() is null here.
		title = (String)getIntent().getExtras().get(TOPIC_TITLE);
		topicId = (String)getIntent().getExtras().get(TOPIC_ID);
		forumId = (String)getIntent().getExtras().get(FORUM_ID);
		// The extra must hold a RequestType value, since it is cast directly.
		requestType = (RequestType)getIntent().getExtras().get(REPLY_TYPE);
		postId = (String)getIntent().getExtras().get(POST_ID);
		getSupportActionBar().setTitle(title);

		final EditText edittext = (EditText) findViewById(R.id.answer);
		final EditText titletext = (EditText) findViewById(R.id.titleTopic);
		titletext.setText(title);
		edittext.setText(getIntent().getStringExtra(MESSAGE));

		final Button buttonOk = (Button) findViewById(R.id.submitAnswer);
		buttonOk.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) AnswerMessageActivity.this.getSystemService(INPUT_METHOD_SERVICE);
				// Hides the keyboard before sending so the result toast is visible.
				imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
				if (edittext != null && edittext.getText() != null){
					boolean isEnabled = PreferenceManager.getDefaultSharedPreferences(AnswerMessageActivity.this).getBoolean("useSignature", true);
					String signature = "";
					// With the default preference and a reply, the message becomes the typed text
					// followed by two newlines and the bold green signature; edits and new topics
					// never get one.
					if(isEnabled && requestType.equals(RequestType.newPost))
						signature = " \n\n [b][color=#2E8B57]Message envoyé avec l'application "+AnswerMessageActivity.this.getString(R.string.app_name)+"[/color][/b]";

					final String typedMessage = edittext.getText().toString()+signature;

					TapatalkEngine engine = TapatalkEngine.getEngine(AnswerMessageActivity.this);
					TapatalkEngine.XMLRPCMethodCallback callBack = new TapatalkEngine.XMLRPCMethodCallback(){
						@Override
						public void callFinished(Object result) {
							HashMap<String, Object> values = (HashMap<String, Object>)result;

							Boolean isOK = (Boolean)values.get("result");
							// For a new topic, the server's topic_id replaces the topicId field.
							if(requestType.equals(RequestType.newTopic))
								topicId = (String)values.get("topic_id");
							// Only a true result closes the screen, so the user can retry after an
							// error without losing the text.
							if(isOK){
								Toast.makeText(AnswerMessageActivity.this, "Envoi effectué", Toast.LENGTH_SHORT).show();
								AnswerMessageActivity.this.finish();
							}
							else{
								Toast.makeText(AnswerMessageActivity.this, "Erreur lors de l'envoi", Toast.LENGTH_SHORT).show();
							}
						}
						@Override
						public void callError(String message) {
							Toast.makeText(AnswerMessageActivity.this, message, Toast.LENGTH_LONG).show();
						}
					};
					// If no case matches, the empty action and params are sent unchanged.
					Object[] params = {};
					String action = "";
					switch (requestType) {
					case newPost:
						action = "reply_post";
						// Order is forumId, topicId, title bytes, message bytes; title and message
						// use the platform default charset.
						params = new Object[4];
						params[0] = forumId;
						params[1] = topicId;
						params[2] = titletext.getText().toString().getBytes();
						params[3] = typedMessage.getBytes();
						break;
					case editPost:
						action = "save_raw_post";
						//save_raw_post(istring postid, basic title, basic content, boolean is_keep_edit=0)
						params = new Object[3];
						// Edits are addressed by post id alone; forum and topic ids are not sent.
						params[0] = postId;
						params[1] = titletext.getText().toString().getBytes();
						params[2] = typedMessage.getBytes();
						break;
					case newTopic:
						//new_topic ( string forumid, basic title, basic content, array attachment_id_array= ..)
						action = "new_topic";
						params = new Object[3];
						// A new topic needs only the forum id, because the topic does not exist
						// yet.
						params[0] = forumId;
						params[1] = titletext.getText().toString().getBytes();
						params[2] = typedMessage.getBytes();
						break;
					default:
						break;
					}
					engine.callAsync(action, params, callBack);
				}
			}
		});

		final Button buttonCancel = (Button) findViewById(R.id.cancelAnswer);
		buttonCancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Closes without sending; the typed text is discarded.
				Toast.makeText(AnswerMessageActivity.this, "Cancel Text", Toast.LENGTH_SHORT).show();
				AnswerMessageActivity.this.finish();
			}
		});
		
		if(requestType.equals(RequestType.editPost)){
			// Runs after the listeners are set; when the reply arrives, it overwrites whatever
			// MESSAGE text was set above.
			loadRawPost();
		}
		// For a new topic, focus is not moved to the message field.
		if(!requestType.equals(RequestType.newTopic))
			edittext.requestFocus();
	}

	/**
	 * Fetches the stored text of postId so it can be edited in place.
	 */
	private void loadRawPost() {
		TapatalkEngine engine = TapatalkEngine.getEngine(this);
		TapatalkEngine.XMLRPCMethodCallback callBack = new TapatalkEngine.XMLRPCMethodCallback(){
			@Override
			public void callFinished(Object result) {
				EditText edittext = (EditText) findViewById(R.id.answer);
				HashMap<String, Object> values = (HashMap<String, Object>)result;
				// post_content arrives as bytes and is decoded with the platform default charset.
				edittext.setText(new String((byte[])values.get("post_content")));
			}
			@Override
			public void callError(String message) {
				Toast.makeText(AnswerMessageActivity.this, message, Toast.LENGTH_LONG).show();
			}
		};
		//get_raw_post ( string postid )
		Object[] params = new Object[1];
		params[0] = postId;
		engine.callAsync("get_raw_post", params, callBack);
	}
}
