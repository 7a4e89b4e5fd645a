/*
 * Binds each Forum in the list to a forum_view row. The base adapter builds or recycles the row
 * for a position. getView then fills in the name and description as parsed HTML and loads the logo
 * through ForumImageGetter, which is bound to the row's image view.
 */
package fr.quabevio.main.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.WazaBe.HoloEverywhere.ArrayAdapter;

import fr.quabevio.main.R;
import fr.quabevio.util.ForumImageGetter;

import org.caltetec.model.Forum;

public class ForumsAdapter extends ArrayAdapter<Forum> {
	
	/**
	 * The layout and the txt_forum id go to the base adapter, which uses them to build rows; the
	 * items arrive later through add(), as ForumListFragment does.
	 */
	public ForumsAdapter(Context context) {
		super(context, R.layout.forum_view, R.id.txt_forum);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
        ImageView  mImageView  = (ImageView)  view.findViewById(R.id.img_forum);
        TextView   mTextView   = (TextView)   view.findViewById(R.id.txt_forum);
        TextView   mDescView   = (TextView)   view.findViewById(R.id.desc_forum);

       	Forum forum = getItem(position);
       	// An empty or null description collapses its view with GONE so it takes no room in the
       	// row; text is only set when the view is shown.
       	if (!TextUtils.isEmpty(forum.getDesc())) {
       		mDescView.setText(Html.fromHtml(forum.getDesc()));
       		mDescView.setVisibility(View.VISIBLE);
       	}else{
       		mDescView.setVisibility(View.GONE);
       	}
      
        // The name is parsed as HTML, as the description is, so markup in it is rendered rather
        // than shown as raw tags.
        mTextView.setText(Html.fromHtml(forum.getName()));
       
      
        // With no logo URL the image view is emptied, so a recycled row never shows the previous
        // forum's logo.
        if (!TextUtils.isEmpty(forum.getLogoUrl())) {
        	ForumImageGetter imageGetter = new ForumImageGetter(mImageView);
			mImageView.setImageDrawable(imageGetter.getDrawable(forum.getLogoUrl()));
        }else{
        	mImageView.setImageDrawable(null);
        }
        
		return view;
	}
	
	
}
