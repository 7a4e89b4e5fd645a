/*
 * Renders each Post in a detailtopicnew row with the author name, the avatar, the formatted post
 * time and the message body. The base adapter supplies a new or recycled row. getView then looks
 * up the four views and sets each one from the item at that position. The body goes through
 * MessageFormatter, which receives the content view as well as the text, and the avatar is loaded
 * by a ForumImageGetter bound to the image view.
 */
package fr.quabevio.main.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.WazaBe.HoloEverywhere.ArrayAdapter;

import fr.quabevio.main.R;
import fr.quabevio.util.ForumImageGetter;
import fr.quabevio.util.MessageFormatter;

import java.text.SimpleDateFormat;

import org.caltetec.model.Post;

public class PostsAdapter extends ArrayAdapter<Post> {
	/**
	 * One shared formatter for all rows; SimpleDateFormat is not thread-safe, so it must only be
	 * used from the UI thread. "HH" is the 24-hour clock.
	 */
	static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	public PostsAdapter(Context context){
		super(context,R.layout.detailtopicnew,R.id.post_author);
	
	}
	
	@Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    View view = super.getView(position, convertView, parent);
	    ImageView authorImageView = (ImageView) view.findViewById(R.id.post_author_img);
	    TextView authorView  = (TextView) view.findViewById(R.id.post_author);
	    TextView dateView  = (TextView) view.findViewById(R.id.post_date);
	    TextView contentView  = (TextView) view.findViewById(R.id.post_content);
	    
	    
	    Post post = getItem(position);
	    // With no author name the author view is made GONE, so an empty or null name takes no
	    // space in the row.
	    if (!TextUtils.isEmpty(post.getPost_author_name())) {
	    	authorView.setText(Html.fromHtml(post.getPost_author_name()));
	    	authorView.setVisibility(View.VISIBLE);
	    }else{
	    	authorView.setVisibility(View.GONE);
	    }
	    
	    // A missing avatar URL makes the image INVISIBLE rather than GONE, so it keeps its place
	    // in the layout.
	    if (!TextUtils.isEmpty(post.getIcon_url())) {
	    	ForumImageGetter imageGetter = new ForumImageGetter(authorImageView);
			authorImageView.setImageDrawable(imageGetter.getDrawable(post.getIcon_url()));
			authorImageView.setVisibility(View.VISIBLE);
	    } else {
	    	authorImageView.setVisibility(View.INVISIBLE);
	    }
	     
	    
	    // format() receives getPost_time(), so that value must be something SimpleDateFormat can
	    // format. For example, 14:07:09 on the 5th prints as "05", the short month name in the
	    // default locale, the four-digit year and "14:07:09".
	    dateView.setText(simpleDateFormat.format(post.getPost_time()));
	    // MessageFormatter gets the context and the target TextView along with the raw content;
	    // the Spanned it returns is what the row displays.
	    Spanned message = MessageFormatter.format(getContext(), post.getPost_content(), contentView);
	    contentView.setText(message);

	    return view;
	  }
}
