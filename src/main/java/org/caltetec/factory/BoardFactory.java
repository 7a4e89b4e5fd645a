/*
 * Builds and caches one Board from two XML-RPC calls through TapatalkEngine: get_config supplies
 * the name, description and two flags, and get_forum supplies a tree of Forum categories.
 * getInstance makes both calls only while the static board is null, so later callers share one
 * object. The tree is built recursively through nested child arrays, skipping entries with a
 * non-empty url, and the board can be written to JSON with Gson and read back.
 */
package org.caltetec.factory;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.caltetec.android.XMLRPCException;
import org.caltetec.model.Board;
import org.caltetec.model.Forum;

public class BoardFactory {

	private static Board board;

	public static Board getInstance(
			Context context
			) {
		if (board == null){

			// Assigned before the calls so that board is non-null even when they fail, and
			// getInstance does not call again.
			board = new Board();
			try {

				TapatalkEngine engine = TapatalkEngine.getEngine(context);

				createBoard(engine.call ("get_config", new Object[0]));

				// engine.call returns Object, so this picks the Object overload, which sets
				// categories on the board createBoard just built; the JSON it returns is not kept.
				alignContentBoard(engine.call ("get_forum", new Object[0]));
			} catch (XMLRPCException e) {
				e.printStackTrace();
			}
		}
		return board;
	}

	public static Board createBoard(Object ret) {
		board = new Board();
		if (ret != null){
			HashMap<String, Object> mapBoard = (HashMap<String,Object>)ret;
			String name = "Forum";
			if (mapBoard.get("forum_name")!= null){
				// Names arrive as byte arrays and are decoded with the platform default charset;
				// without forum_name the board is called Forum.
				name = new String((byte[])mapBoard.get("forum_name"));
			}
			board.setName(name);
			if (mapBoard.get("forum_description")!=null){
				board.setDesc(new String((byte[])mapBoard.get("forum_description")));
			}
			if (mapBoard.get("get_latest_topic") != null){
				board.setGetLatestTopic((String)mapBoard.get("get_latest_topic"));
			}
			if (mapBoard.get("goto_unread") != null){
				// goto_unread comes as text, and a non-numeric value throws NumberFormatException.
				board.setGoto_unread(Integer.parseInt((String)mapBoard.get("goto_unread")));
			}
		}
		return board;
	}
	
	public static void alignContentBoard(String json){
		Gson gson = new Gson();
		board = gson.fromJson(json, Board.class);
	}

	public static String alignContentBoard(Object oAllCategories) {
		if (oAllCategories != null) {
			Object[] aResult = (Object[])oAllCategories;
			Collection<Forum> forums = new ArrayList<Forum>();
			for(int i = 0; i < aResult.length; i++){
				HashMap<String, Object> mapCategory = (HashMap<String, Object>) aResult[i];
				// Only entries with a missing or empty url become categories; an entry with a url
				// is dropped along with all its children.
				if (mapCategory.get("url") == null || mapCategory.get("url").toString().length() == 0){
					Forum forum = setDefaultValues(new Forum(), mapCategory);

					Object[] children = (Object[]) mapCategory.get("child");
					treatChild(forum, children);
					forums.add(forum);
				}

			}
			board.setCategories(forums);
			Gson gson = new Gson();
			return gson.toJson(board); 
		}
		return "";
	}

	/**
	 * forum_id is copied even when absent; every other field is set only when present, so the
	 * Forum keeps its own value otherwise.
	 */
	private static Forum setDefaultValues(Forum baseForum, HashMap<String, Object> values){
		baseForum.setId((String)values.get ("forum_id"));
		if (values.get("parent_id") != null){
			baseForum.setParentId((String)values.get ("parent_id"));
		}
		if (values.get("forum_name") != null){
			baseForum.setName(new String((byte[])values.get("forum_name")));
		}
		if (values.get("description") != null){
			baseForum.setDesc(new String((byte[])values.get("description")));
		}
		if (values.get("logo_url") != null){
			baseForum.setLogoUrl((String) values.get("logo_url"));
		}
		if (values.get("new_post") != null){
			baseForum.setNewPost((Boolean) values.get("new_post"));
		}
		if (values.get("sub_only") != null){
			baseForum.setSubOnly((Boolean) values.get("sub_only"));
		}
		return baseForum;
	}

	private static void treatChild(Forum forum, Object[] children) {
		if (children != null){
			for(int j = 0; j < children.length; j++){
				HashMap<String, Object> subForum = (HashMap<String, Object>) children[j];
				// Example: children with ids 4 and 5, where 5 has a url, give this forum one
				// child, 4, whose own children are handled the same way and which points back
				// through setParent.
				if (subForum.get("url") ==null || subForum.get("url").toString().length() == 0){
					Forum child = setDefaultValues(new Forum(), subForum);
					treatChild(child, (Object[]) subForum.get("child"));

					child.setParent(forum);
					forum.getForums().add(child);
				}
				else{
					System.out.println("subForum.get(\"url\") : " + subForum.get("url"));
				}
			}
		}
	}
}
