/*
 * Binds the header that shows the signed-in user's avatar and the baby's name, relation, birthday,
 * age, height and weight from AccountManager, and routes taps on its info and personal-info
 * buttons. A red dot on the info button follows MessageManager's unread tracker. The dot is set at
 * construction and refreshed on each MessageEvent that the default EventBus delivers on the main
 * thread. Instances come from inflate, which also stores the holder as the root view's tag, or
 * from from, which wraps a header already inside a larger layout.
 */
package com.landevan.ubabe.core.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevan.ubabe.core.message.MessageEvent;
import com.landevan.ubabe.core.message.MessageManager;
import com.landevan.ubabe.core.helper.ImageLoader;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.landevan.ubabe.core.helper.account.BabeInfo;
import com.landevan.ubabe.core.helper.account.UserInfo;

import de.greenrobot.event.EventBus;

import zhongan.com.sonny.R;

public class PersonalInfoHeaderViewHolder1 implements View.OnClickListener, View.OnAttachStateChangeListener {

    public ImageView infoButton;
    public View infoButtonRedDotView;
    public ImageView avatarImageView;
    public TextView nickNameTextView, relationTextView;

    public TextView birthdayLabelTextView;
    public TextView birthdayTextView;

    public View personalInfoButton;

    public TextView ageTextView, heightTextView, weightTextView;

    private final Context context;

    /**
     * Every id looked up below must exist under rootView, because the results are used without
     * null checks.
     */
    private PersonalInfoHeaderViewHolder1(Context context, View rootView) {
        this.context = context;

        infoButton = (ImageView) rootView.findViewById(R.id.info_button);
        infoButton.setOnClickListener(this);

        infoButtonRedDotView = rootView.findViewById(R.id.info_button_red_dot_view);

        avatarImageView = (ImageView) rootView.findViewById(R.id.avatar_image_view);

        nickNameTextView = (TextView) rootView.findViewById(R.id.nick_name_text_view);
        // Fake bold thickens the strokes of the regular typeface instead of switching to a bold
        // one.
        nickNameTextView.getPaint().setFakeBoldText(true);
        relationTextView = (TextView) rootView.findViewById(R.id.tv_relation);
        relationTextView.getPaint().setFakeBoldText(true);
        birthdayLabelTextView = (TextView) rootView.findViewById(R.id.birthday_text_view);
        birthdayTextView = (TextView) rootView.findViewById(R.id.tv_birthday);

        personalInfoButton = rootView.findViewById(R.id.personal_info_button);
        personalInfoButton.setOnClickListener(this);

        ageTextView = (TextView) rootView.findViewById(R.id.age_text_view);
        heightTextView = (TextView) rootView.findViewById(R.id.height_text_view);
        weightTextView = (TextView) rootView.findViewById(R.id.weight_text_view);

        // The dot is set before registering, so it is correct even if no event ever arrives.
        updateRedDot();
        EventBus.getDefault().register(this);
        // The bus holds the holder strongly, so it lets go when the header leaves the window and
        // takes it back, with a fresh dot, when the header returns.
        rootView.addOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // The check stops a second registration. The constructor has already registered, so the
        // first attach does nothing, and only a re-attach after a detach refreshes the dot and
        // registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            updateRedDot();
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Passing false for attachToRoot leaves adding the view to the caller. The tag keeps the
     * holder reachable from the view for as long as the view lives.
     */
    public static View inflate(Context context, ViewGroup parent) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.common_personal_info_header_1, parent, false);
        PersonalInfoHeaderViewHolder1 viewHolder = new PersonalInfoHeaderViewHolder1(context, rootView);
        rootView.setTag(viewHolder);
        return rootView;
    }

    public static PersonalInfoHeaderViewHolder1 from(Context context, View rootView) {
        // The header is found by R.id.personal_info_header_1 inside rootView. Unlike inflate, this
        // does not store the holder as the view's tag.
        View headerRootView = rootView.findViewById(R.id.personal_info_header_1);
        return new PersonalInfoHeaderViewHolder1(context, headerRootView);
    }

    /**
     * Reads the account afresh on each call, so call it again after the data changes; userInfo and
     * babeInfo must be non-null.
     */
    public void bindData() {
        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        BabeInfo babeInfo = AccountManager.getInstance().getBabeInfo();

        ImageLoader.load(avatarImageView, userInfo.userImg);
        nickNameTextView.setText(babeInfo.babeName);
        relationTextView.setText(babeInfo.relation);
        birthdayLabelTextView.setText("宝宝");
        birthdayTextView.setText("生日：" + babeInfo.babeBirthday);
        ageTextView.setText(babeInfo.babeAge);
        heightTextView.setText(babeInfo.heightStandard);
        weightTextView.setText(babeInfo.weightStandard);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_button: {
                // This marks every message read, but the dot is not updated here. It changes only
                // when a MessageEvent arrives or on a re-attach.
                Router.route(context, "ubabe://messages");
                MessageManager.getInstance().unreadTracker.markAllRead();
            }
            break;
            case R.id.personal_info_button: {
                Router.route(context, "ubabe://personalCenter");
            }
            break;
        }
    }

    /**
     * The greenrobot EventBus package used here finds handlers by the onEventMainThread name and
     * runs this on the main thread, so touching the view here is allowed.
     */
    public void onEventMainThread(MessageEvent event) {
        updateRedDot();
    }

    private void updateRedDot() {
        if (MessageManager.getInstance().unreadTracker.hasUnread()) {
            infoButtonRedDotView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the dot's space, so the header layout doesn't shift
            // when it toggles.
            infoButtonRedDotView.setVisibility(View.INVISIBLE);
        }
    }
}
