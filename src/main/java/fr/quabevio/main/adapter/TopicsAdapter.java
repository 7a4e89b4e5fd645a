/*
 * Fills each topic_view row with a Topic's title, author name, icon and a favourites mark. The
 * base adapter supplies the row, and getView looks up the four views and sets each one from the
 * item at that position. Text fields are parsed as HTML before display. The icon is loaded through
 * a ForumImageGetter bound to the row's image view.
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

import org.caltetec.model.Topic;

public class TopicsAdapter extends ArrayAdapter<Topic> {

	public TopicsAdapter(Context context){
		super(context,R.layout.topic_view,R.id.txt_topic);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = super.getView(position, convertView, parent);
                ImageView mImageView = (ImageView)view.findViewById(R.id.img_topic);
                TextView  mTextView  = (TextView) view.findViewById(R.id.txt_topic);
                TextView  mDescView   = (TextView)   view.findViewById(R.id.desc_topic);
                ImageView mImageFavView = (ImageView) view.findViewById(R.id.topic_fav_img);
                Topic topic = getItem(position);
                
                // The desc_topic view shows the topic's author name; when there is no author, it
                // is set to GONE and takes no space.
                if (!TextUtils.isEmpty(topic.getTopic_author_name())) {
			       	mDescView.setText(Html.fromHtml(topic.getTopic_author_name()));
			       	mDescView.setVisibility(View.VISIBLE);
			    }else{
			       	mDescView.setVisibility(View.GONE);
			    }
                
                
                // With no icon URL the image is made INVISIBLE, so it still reserves its space and
                // the titles stay in the same column from row to row.
                if (!TextUtils.isEmpty(topic.getIcon_url())) {
			    	ForumImageGetter imageGetter = new ForumImageGetter(mImageView);
					mImageView.setImageDrawable(imageGetter.getDrawable(topic.getIcon_url()));
					mImageView.setVisibility(View.VISIBLE);
			    } else {
			    	mImageView.setVisibility(View.INVISIBLE);
			    }
             	
              
                mTextView.setText(Html.fromHtml(topic.getTopic_title()));
                // Only subscribed topics show the favorites_h drawable. Other topics hide the mark
                // with GONE, which also hides it on a recycled row that showed it before.
                if (topic.isIs_subscribed()) {
                	mImageFavView.setImageResource(R.drawable.favorites_h);
                	mImageFavView.setVisibility(View.VISIBLE);
                } else {
                	mImageFavView.setVisibility(View.GONE);
                }
                
		return view;
	}
	
}
