/*
 * Shows the dashboard menu, whose View-taking methods each open one screen: favourites, the forum
 * list, new topics, or options. The options screen is started for a result with request code 1.
 * When it returns, the user is told the options were saved and authentication is applied again.
 * With authentication enabled, the stored credentials are sent to the engine's async login.
 * Otherwise logout_user is called. Both outcomes are reported in toasts.
 */
package fr.quabevio.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.WazaBe.HoloEverywhere.sherlock.SActivity;

import java.util.HashMap;

import org.caltetec.factory.TapatalkEngine;

/**
 * Classe d'accueil de l'application.
 * Propose un menu permettant d'accéder aux différentes fonctionnalités de l'application :
 * Favoris, Liste des forums, Nouveaux sujets, Préférence.
 */
public class Accueil extends SActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.app_name));
		setContentView(R.layout.dashboard_view);
    }

	/**
	 * Permet d'acceder à l'activité de gestion des favoris.
	 *
	 * @param v
	 */
	public void openFavs(View v){
		Intent intent = new Intent(Accueil.this,FavTopicActivity.class);
		startActivity(intent);
	}
	/**
	 * Permet d'acceder à l'activité de gestion de la liste des forums.
	 *
	 * @param v
	 */
	public void openForums(View v){
		Intent intent = new Intent(Accueil.this,Norlenor.class);
		startActivity(intent);
	}
	/**
	 * Permet d'acceder à l'activité de gestion des options
	 *
	 * @param v
	 */
	public void openPrefs(View v){
		Intent intent = new Intent(Accueil.this,OptionActivity.class);
		// Request code 1 is the one onActivityResult matches to re-run authentication.
		startActivityForResult(intent,1);
	}
	/**
	 * Permet d'acceder à l'activité de recherche des derniers posts.
	 *
	 * @param v
	 */
	public void openNewTopics(View v){
		Intent intent = new Intent(Accueil.this,NewTopicActivity.class);
		startActivity(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so leaving the options screen by Back also shows the toast
		// and re-authenticates.
		if(requestCode == 1){
			Toast.makeText(this, "Options enregistrées", Toast.LENGTH_SHORT).show();
			manageAuth();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Reads the same preference keys as the splash screen, so changed options take effect without
	 * restarting.
	 */
	private void manageAuth() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean useAuth = prefs.getBoolean("useAuthentication", false);

		if(useAuth){
			String login  = prefs.getString("login", "");
			String pass   = prefs.getString("password", "");
			Object[] params;
			
			TapatalkEngine.XMLRPCMethodCallback callBack = new TapatalkEngine.XMLRPCMethodCallback(){
				@Override
				public void callFinished(Object result) {
					HashMap<String, Object> map = (HashMap<String, Object>)result;
					String authResult = "";
					if(map.get("result_text") != null){
						// The message bytes are decoded with the platform default charset, while
						// the credentials below are encoded as UTF-8.
						authResult = new String((byte[])map.get("result_text"));
					}
					Boolean b = (Boolean) map.get("result");
					// Records the new login state on the engine for other screens.
					TapatalkEngine.getEngine(Accueil.this).isAuth = b; 
					Toast.makeText(Accueil.this, authResult, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void callError(String message) {
					Toast.makeText(Accueil.this, message, Toast.LENGTH_LONG).show();
				}
			};
			// Catches UnsupportedEncodingException from getBytes as well as anything callAsync
			// throws; in that case no login request is sent.
			try {
				params = new Object[2];
				params[0] = login.getBytes("UTF-8");
				params[1] = pass.getBytes("UTF-8");
				TapatalkEngine.getEngine(this).callAsync("login", params, callBack);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			Object[] params = {};
			TapatalkEngine.XMLRPCMethodCallback callBack = new TapatalkEngine.XMLRPCMethodCallback(){
				@Override
				public void callFinished(Object result) {
					// A null result is ignored rather than shown.
					if(result != null)
						Toast.makeText(Accueil.this, result.toString(), Toast.LENGTH_SHORT).show();
				}
				@Override
				public void callError(String message) {
					Toast.makeText(Accueil.this, message, Toast.LENGTH_LONG).show();
				}
			};
			TapatalkEngine.getEngine(this).callAsync("logout_user", params, callBack);
		}
	}
}
