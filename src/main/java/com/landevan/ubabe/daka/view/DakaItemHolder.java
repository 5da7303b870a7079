/*
 * Binds one tweet into a list row and wires up the row's actions. create finds each child view
 * once; bind then fills the text and photo grid and attaches click handlers that capture the bound
 * tweet and tweetId. When replies are not hidden, bind also fills the comment count and share
 * button. Likes, authority changes and deletes go out as GET requests through ApiRequest.
 * Authority changes and deletes notify the optional Listener before the request and again with its
 * outcome. Photos are laid out in rows of three. Tapping a photo copies the loaded drawables into
 * PhotoCache and opens the photo viewer.
 */
package com.landevan.ubabe.daka.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevan.ubabe.core.ApiRequest;
import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.helper.ImageLoader;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.core.helper.SocialShareHelper;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.landevan.ubabe.core.helper.api.AppState;
import com.landevan.ubabe.core.helper.api.ConfigInfo;
import com.landevan.ubabe.core.helper.dialog.DialogUtils;
import com.landevan.ubabe.core.photoviewpager.PhotoCache;
import com.landevan.ubabe.core.photoviewpager.PhotoViewPagerActivity;
import com.landevan.ubabe.daka.model.DakaResponse.Tweet;

import java.util.HashMap;
import java.util.Map;

import platform.http.callback.HttpListener;
import platform.http.response.HttpResponse;

import zhongan.com.sonny.R;

public class DakaItemHolder {

    /**
     * Public, unlike the other views, so code outside the holder can reach the more button
     * directly.
     */
    public View moreButton;

    private ImageView avatarView;
    private TextView nickNameView;
    private ImageView essenceView;
    private TextView ageView;
    private TextView contentView;
    private TextView fromView;
    private LinearLayout photosGroup;
    private TextView timeView;
    private TextView commentsNumView;
    private TextView zanView;
    private View shareButton;
    private View bottomSeparatorView;
    private View detailButton;

    /**
     * Serves as the context for inflating cells, routing, dialogs, sharing and starting the photo
     * viewer.
     */
    final BaseActivity activity;

    /**
     * Holders are built only through create, so every view field is assigned before bind can run.
     */
    private DakaItemHolder(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Each id must exist in bodyView's layout, because bind uses every looked-up view without a
     * null check.
     */
    public static DakaItemHolder create(BaseActivity activity, View bodyView) {

        DakaItemHolder holder = new DakaItemHolder(activity);

        holder.avatarView = (ImageView) bodyView.findViewById(R.id.avatar_image_view);
        holder.nickNameView = (TextView) bodyView.findViewById(R.id.nick_name_text_view);
        holder.essenceView = (ImageView) bodyView.findViewById(R.id.essence_image_view);
        holder.moreButton = bodyView.findViewById(R.id.more_button);
        holder.ageView = (TextView) bodyView.findViewById(R.id.age_text_view);
        holder.contentView = (TextView) bodyView.findViewById(R.id.daka_content_text_view);
        holder.fromView = (TextView) bodyView.findViewById(R.id.from_text_view);
        holder.detailButton = bodyView.findViewById(R.id.some_button);
        holder.photosGroup = (LinearLayout) bodyView.findViewById(R.id.photos_view_group);
        holder.timeView = (TextView) bodyView.findViewById(R.id.daka_time_text_view);
        holder.commentsNumView = (TextView) bodyView.findViewById(R.id.comments_num_text_view);
        holder.zanView = (TextView) bodyView.findViewById(R.id.zan_text_view);
        holder.shareButton = bodyView.findViewById(R.id.share_button);
        holder.bottomSeparatorView = bodyView.findViewById(R.id.bottom_separator_view);

        return holder;
    }

    /**
     * tweetId is what the requests send to the server, while the Listener receives tweet.id.
     * hideReplies switches between the list form, which has three-line content, a comment count
     * and share, and a full-text form without those.
     */
    public void bind(final String tweetId, final Tweet tweet, boolean hideReplies, final Listener listener) {

        // A null tweet returns early and leaves the row showing whatever it was bound to before.
        if(tweet == null){
            return;
        }
        ImageLoader.loadWithPlaceholder(avatarView, tweet.avatar);

        nickNameView.setText(tweet.nickName + tweet.nickNameSuffix);
        // Only the value "1" shows the badge. Any other value, null included, uses INVISIBLE, so
        // the badge's space is kept.
        essenceView.setVisibility("1".equals(tweet.essence) ? View.VISIBLE : View.INVISIBLE);
        ageView.setText(tweet.age);

        if (!hideReplies) {
            contentView.setMaxLines(3);
            contentView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            contentView.setMaxLines(Integer.MAX_VALUE);
        }
        contentView.setText(tweet.content);
        // Tapping the content, the detail button or the comment count all route to the same
        // tweet.link.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.route(activity, tweet.link);
            }
        });

        fromView.setText(tweet.from);

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.route(activity, tweet.link);
            }
        });

        // Cell size is derived from the group's width. A width of zero means the group has not
        // been measured yet, so layout is deferred with post to run after a layout pass.
        if (photosGroup.getMeasuredWidth() == 0) {
            photosGroup.post(new Runnable() {
                @Override
                public void run() {
                    layoutPhotos(tweet);
                }
            });
        } else {
            layoutPhotos(tweet);
        }

        timeView.setText(tweet.time);

        zanView.setText(tweet.zanCount + "");
        // A tweet whose hasZan is "1" is shown disabled, so this row cannot send a second like for
        // it.
        zanView.setEnabled(!"1".equals(tweet.hasZan));
        // The tag records which tweet the row currently shows; the like callback compares against
        // it before touching the view.
        zanView.setTag(tweet);
        zanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("tweet_id", tweetId);
                // Only onSuccess is overridden, so a failed like leaves the count and enabled
                // state as they were.
                new ApiRequest("/tweet/zan").get(params, new HttpListener() {
                    @Override
                    public void onSuccess() {
                        // Kept in the tweet, so the row shows the like when it is bound again.
                        tweet.zanCount += 1;
                        tweet.hasZan = "1";
                        // The row may show another tweet by now.
                        if (zanView.getTag() == tweet) {
                            zanView.setText(tweet.zanCount + "");
                            zanView.setEnabled(false);
                        }
                    }
                });
            }
        });

        if (!hideReplies) {
            bottomSeparatorView.setVisibility(View.VISIBLE);
            commentsNumView.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);

            commentsNumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.route(activity, tweet.link);
                }
            });

            commentsNumView.setText(tweet.commentCount);

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tweet without share data makes the share button do nothing.
                    if (tweet.share == null) {
                        return;
                    }

                    SocialShareHelper.getInstance().shareWebWithCallback(activity, tweet.share.title, tweet.share.description, tweet.share.url, tweet.share.imageUrl, new SocialShareHelper.ShareCallback() {
                        @Override
                        public void onShareSuccess() {

                        }

                        @Override
                        public void onShareError() {

                        }

                        @Override
                        public void onShareCancel() {

                        }
                    });
                }
            });

        } else {
            // The separator keeps its space with INVISIBLE, while the count and share button
            // collapse with GONE.
            bottomSeparatorView.setVisibility(View.INVISIBLE);
            commentsNumView.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }

        // Only the tweet's own author, matched by user id, gets the menu. For anyone else the more
        // button is INVISIBLE. A null userId also counts as not the author.
        if(tweet.userId != null && tweet.userId.equals(AccountManager.getInstance().getUserId())){
            // The menu holds one entry per AppState.tweetAuthorities item, in the same order, plus
            // a trailing delete entry. For example, 3 key-values give 4 items, with delete at
            // index 3.
            final String[] items = new String[AppState.getInstance().tweetAuthorities.size() + 1];
            // Defaults to the first entry when tweet.authority is null or matches no key. With
            // keys a, b, c and authority b, the result is 1.
            int selectedIndex = 0;
            for (int i = 0; i < AppState.getInstance().tweetAuthorities.size(); i++) {
                ConfigInfo.KeyValue keyValue = AppState.getInstance().tweetAuthorities.get(i);
                items[i] = keyValue.value;
                if(tweet.authority != null && tweet.authority.equals(keyValue.key)){
                    selectedIndex = i;
                }
            }

            items[items.length - 1] = "删除";

            // Copied into a final local so the anonymous click listener can capture it.
            final int finalSelectedIndex = selectedIndex;
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(activity)
                            .setSingleChoiceItems(items, finalSelectedIndex, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Any index before the last maps straight back to
                                    // tweetAuthorities. The last index is delete.
                                    if(which < items.length - 1) {
                                        // which indexes tweetAuthorities at click time, so that
                                        // list must still have the size and order it had when bind
                                        // built items.
                                        final ConfigInfo.KeyValue keyValue = AppState.getInstance().tweetAuthorities.get(which);

                                        // The listener hears of the change before the request is
                                        // sent, and again through onAuthorityChangeResult with
                                        // true or false once the request ends.
                                        if (listener != null) {
                                            listener.onAuthorityChanged(tweet.id, keyValue);
                                        }

                                        Map<String, String> params = new HashMap<>();
                                        params.put("tweet_id", tweetId);
                                        params.put("authority", keyValue.key);
                                        new ApiRequest("/tweet/changeAuthority").get(params, new HttpListener() {
                                            @Override
                                            public void onSuccess() {
                                                if (listener != null) {
                                                    listener.onAuthorityChangeResult(tweet.id, keyValue, true);
                                                }
                                            }

                                            @Override
                                            protected void onFailure(HttpResponse response) {
                                                // super.onFailure still runs, so HttpListener's own
                                                // failure handling happens before the listener is
                                                // told.
                                                super.onFailure(response);
                                                if (listener != null) {
                                                    listener.onAuthorityChangeResult(tweet.id, keyValue, false);
                                                }
                                            }
                                        });
                                    } else {
                                        // Deletion waits for this confirmation. The second
                                        // button's handler is empty, so choosing it sends no
                                        // request.
                                        DialogUtils.showTwoButtonDialog(activity, "", "确认要删除么？", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // As with authority changes, onTweetDeleted fires
                                                // before the request and onDeleteResult fires after
                                                // it.
                                                if (listener != null) {
                                                    listener.onTweetDeleted(tweet.id);
                                                }

                                                Map<String, String> params = new HashMap<>();
                                                params.put("tweet_id", tweetId);

                                                new ApiRequest("/tweet/deleteTweet").get(params, new HttpListener() {
                                                    @Override
                                                    public void onSuccess() {
                                                        if (listener != null) {
                                                            listener.onDeleteResult(tweet.id, true);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(HttpResponse response) {
                                                        super.onFailure(response);
                                                        if (listener != null) {
                                                            listener.onDeleteResult(tweet.id, false);
                                                        }
                                                    }
                                                });
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                    }
                                    // The choice dialog is dismissed in both branches. For delete,
                                    // this happens before the confirmation is answered.
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds the grid of square cells, each one third of the group's measured width. The row
     * count is ceil((n + 1) / 3). With 2 photos that is 1 row, with 3 photos it is 2 rows with the
     * second empty, and with 0 photos it is 1 empty row.
     */
    private void layoutPhotos(final Tweet tweet) {
        // Clearing first matters because bind reuses the row for other tweets; without it, grids
        // would stack.
        photosGroup.removeAllViews();
        // Integer division: a 320-pixel group gives 106-pixel cells, and the remaining 2 pixels
        // stay unused.
        int size = photosGroup.getMeasuredWidth() / 3;

        for (int i = 0; i < Math.ceil((tweet.photos.size() + 1) / 3.0); i++) {
            LinearLayout group = new LinearLayout(activity);
            group.setOrientation(LinearLayout.HORIZONTAL);
            group.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            for (int j = 0; j < 3; j++) {
                // index is the photo's position in tweet.photos. Cells past the last photo are not
                // created, so the last row may hold fewer than three.
                final int index = i * 3 + j;
                if (index < tweet.photos.size()) {
                    View cellView = LayoutInflater.from(activity).inflate(R.layout
                            .daka_activity_photo_item_view, group, false);
                    ViewGroup.LayoutParams layoutParams = cellView.getLayoutParams();
                    layoutParams.width = size;
                    layoutParams.height = size;
                    cellView.setLayoutParams(layoutParams);
                    ImageView imageView = (ImageView) cellView.findViewById(R.id.photo_image_view);
                    // The cell shows the thumbnail, while the viewer later gets the original URL
                    // for each cached photo.
                    ImageLoader.loadWithPlaceholder(imageView, tweet.photos.get(index).thumbnail.url);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //将所有已经加载了的的图片缓存起来，等待viewpage使用
                            PhotoCache.getInstance().drawables.clear();
                            PhotoCache.getInstance().clear();
                            // The tapped photo's place among the cached ones.
                            int cachedIndex = 0;
                            // Walks the grid in the order it was built, so child positions match
                            // photo indexes. Photos whose drawable has not loaded are skipped, and
                            // cachedIndex counts only loaded photos before the tapped one. If
                            // photos 0 and 2 have loaded but 1 has not, tapping 2 gives 1.
                            for (int i = 0; i < Math.ceil((tweet.photos.size() + 1) / 3.0); i++) {
                                ViewGroup linearLayout = (ViewGroup) photosGroup.getChildAt(i);
                                for (int j = 0; j < 3; j++) {
                                    final int idx = i * 3 + j;
                                    if (idx < tweet.photos.size()) {
                                        ImageView photoImageView = (ImageView)
                                                linearLayout.getChildAt(j).findViewById(R.id
                                                        .photo_image_view);
                                        Drawable drawable = photoImageView.getDrawable();
                                        if (drawable != null) {
                                            if (idx < index) {
                                                cachedIndex++;
                                            }
                                            PhotoCache.getInstance().drawables.add(drawable);
                                            // Drawables and paths are appended together, so both
                                            // lists stay aligned by position.
                                            PhotoCache.getInstance().paths.add(tweet.photos.get(idx).original.url);
                                        }
                                    }
                                }
                            }
                            Intent intent = new Intent(activity, PhotoViewPagerActivity.class);
                            // The viewer receives the tapped photo's index among the cached ones.
                            intent.putExtra("bitmaps_index", cachedIndex);
                            activity.startActivity(intent);
                        }
                    });
                    View deleteButton = cellView.findViewById(R.id.delete_button);
                    // Grid cells here are view-only, so the cell layout's delete button is hidden.
                    deleteButton.setVisibility(View.GONE);
                    group.addView(cellView);
                }
            }
            photosGroup.addView(group);
        }
    }

    /**
     * Receives the more menu's actions. onTweetDeleted and onAuthorityChanged fire as soon as the
     * user chooses. The two result methods follow when the request succeeds or fails. Every method
     * receives tweet.id, not the tweetId passed to bind.
     */
    public interface Listener {

        void onTweetDeleted(final String tid);

        void onAuthorityChanged(final String tid, final ConfigInfo.KeyValue kv);

        void onAuthorityChangeResult(final String tid, final ConfigInfo.KeyValue kv, boolean success);

        void onDeleteResult(final String tid, boolean success);
    }
}
