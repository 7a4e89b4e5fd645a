/*
 * Runs the app's startup sequence on a background thread, then opens Accueil and closes itself. It
 * reads the forum configuration and builds the board from it, logs in with the stored credentials
 * when authentication is enabled, and loads the forum list, clears the cache, then navigates. The
 * forum list comes from the cached preference string when one exists, or from the server
 * otherwise. Each step posts a progress message through Handler h to the UI thread, where
 * InfoCallback shows it in the TextSwitcher. The finally block makes navigation happen even when a
 * step throws.
 */
package fr.norlenor.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;

import com.WazaBe.HoloEverywhere.sherlock.SActivity;

import fr.quabevio.main.Accueil;
import fr.quabevio.main.R;
import fr.quabevio.util.CacheCleaner;

import java.util.HashMap;

import org.caltetec.android.XMLRPCException;
import org.caltetec.factory.BoardFactory;
import org.caltetec.factory.TapatalkEngine;

/**
 *
 * Cette classe défini l'écran de démarrage de l'application.
 *
 */
public class SplashScreen extends SActivity {
	/**
	 * Created with the activity, so it is bound to the main thread's looper; Runnables posted from
	 * the worker threads run where views may be touched.
	 */
	Handler h = new Handler();
	TextSwitcher  tsSwitcher; 

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// Récupération du textswitcher
		tsSwitcher = (TextSwitcher) findViewById(R.id.textsplash);
		LayoutInflater inflate = LayoutInflater.from(this);

		// Inflated with no parent because the layout params are supplied by addView below; a
		// TextSwitcher needs exactly these two children to alternate between.
		View v1 = inflate.inflate(R.layout.text_view, null);
		View v2 = inflate.inflate(R.layout.text_view, null);

		// Mise en place des deux textView dans le textswitcher pour pouvoir animer les changements de texte
		tsSwitcher.addView(v1, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tsSwitcher.addView(v2, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		Animation in = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		Animation out = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		// Delays the incoming text by 250 ms so the outgoing text starts sliding out first.
		in.setStartOffset(250);

		tsSwitcher.setInAnimation(in);
		tsSwitcher.setOutAnimation(out);


		// Network calls run here rather than on the main thread.
		Thread splashThread = new Thread() {
			InfoCallback callBack = new InfoCallback() {
				@Override
				public void updateMessage(String message) {
					// Only ever invoked from Runnables posted to h, so the view is updated on the
					// main thread.
					tsSwitcher.setText(message);
				}
			};
			@Override
			public void run() {
				try {
					h.post(new Runnable(){
						@Override
						public void run() {
							callBack.updateMessage("Initialisation");
						} } );
					TapatalkEngine engine = TapatalkEngine.getEngine(SplashScreen.this);
					Object[] params = {};

					h.post(new Runnable(){
						@Override
						public void run() {
							callBack.updateMessage("Lecture de la configuration du forum");
						} } );
					Object result = engine.call("get_config", params);
					BoardFactory.createBoard(result);

					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SplashScreen.this);
					boolean useAuth = prefs.getBoolean("useAuthentication", false);
					if(useAuth){
						final String login  = prefs.getString("login", "");
						final String pass   = prefs.getString("password", "");

						h.post(new Runnable(){
							@Override
							public void run() {
								callBack.updateMessage("Authentification en cours ...");
							} } );

						// Login failures are caught locally, so startup continues unauthenticated
						// instead of skipping the later steps.
						try {
							Object[] loginParams = {login.getBytes("UTF-8"), pass.getBytes("UTF-8")};
							HashMap<String, Object> map = (HashMap<String, Object>)engine.call("login", loginParams);
							String authResult = "";
							if(map.get("result_text") != null){
								// The server returns the message as bytes, decoded here with the
								// platform default charset.
								authResult = new String((byte[])map.get("result_text"));
							}
							final String authResultF = authResult;
							Boolean b = (Boolean) map.get("result");
							// Stores the login outcome on the engine so later screens can check
							// it.
							TapatalkEngine.getEngine(SplashScreen.this).isAuth = b; 

							h.post(new Runnable(){
								@Override
								public void run() {
									callBack.updateMessage(authResultF);
								} } );
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

					h.post(new Runnable(){
						@Override
						public void run() {
							callBack.updateMessage("Lecture de la liste des forums");
						} } );

					String savedForum = prefs.getString("saveForum", "");
					// Strings of 10 characters or fewer, including the empty default, count as no
					// cache and force a blocking fetch.
					if(savedForum.length() > 10){
						h.post(new Runnable(){
							@Override
							public void run() {
								callBack.updateMessage("Récupération des forums à partir du cache");
							} } );
						// Fills the board from the cached list right away so startup does not wait
						// on the network.
						BoardFactory.alignContentBoard(savedForum);

						// Refreshes the cache in parallel; the outer thread does not wait for it,
						// so Accueil may open before this finishes and its message may be shown
						// late.
						new Thread(new Runnable() {
							public void run() {
								try {
									Object[] params = {};
									Object result = engine.call("get_forum", params);

									h.post(new Runnable(){
										@Override
										public void run() {
											callBack.updateMessage("Mise en cache de la liste des forums");
										} } );
									String forums = BoardFactory.alignContentBoard(result);
									if(!TextUtils.isEmpty(forums)){
										SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SplashScreen.this);
										SharedPreferences.Editor edit = prefs.edit();
										edit.putString("saveForum",forums);
										edit.commit();
									}
								} catch (XMLRPCException e) {
									// Only XMLRPCException is caught here; any other exception
									// ends this refresh thread.
									e.printStackTrace();
								}
							}
						}).start();

					}
					else{
						// No usable cache, so the list is fetched synchronously before continuing.
						Object forumResult = engine.call("get_forum", params);

						h.post(new Runnable(){
							@Override
							public void run() {
								callBack.updateMessage("Mise en cache de la liste des forums");
							} } );

						String forums = BoardFactory.alignContentBoard(forumResult);
						// An empty result leaves any previous cache untouched.
						if(!TextUtils.isEmpty(forums)){
							SharedPreferences.Editor edit = prefs.edit();
							edit.putString("saveForum",forums);
							edit.commit();
						}
					}

					h.post(new Runnable(){
						@Override
						public void run() {
							callBack.updateMessage("Nettoyage du cache ");
						} } );

					new CacheCleaner().call(SplashScreen.this.getResources().getString(R.string.app_code));

					h.post(new Runnable(){
						@Override
						public void run() {
							callBack.updateMessage("Initialisation terminée");
						} } );
				}catch (Exception e) {

					// Any failure skips the remaining steps but still reaches the finally block.
					e.printStackTrace();
				}finally{
					// Runs on the worker thread once all steps end or fail; the splash is finished
					// so Back does not return to it.
					Intent intent = new Intent(SplashScreen.this,Accueil.class);
					startActivity(intent);
					SplashScreen.this.finish();
				}
			}
		};
		splashThread.start();
	}
	@Override
	public void onStart()
	{
		super.onStart();
	}
	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * Lets the worker code report progress without touching the TextSwitcher directly.
	 */
	interface InfoCallback{
		void updateMessage(String message);
	}
}
