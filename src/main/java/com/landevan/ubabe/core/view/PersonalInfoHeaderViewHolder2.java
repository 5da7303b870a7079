/*
 * Binds a simpler header with the user's avatar, the baby's name and birthday, an invite button
 * and a personal-info button, each button routing to its own screen. Whether the invite button
 * shows, and what it says, is decided once in the constructor from AccountManager's user info.
 * bindData rereads the account for the other fields on each call. Instances come only from
 * inflate, which stores the holder in the root view's tag.
 */
package com.landevan.ubabe.core.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevan.ubabe.core.helper.ImageLoader;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.landevan.ubabe.core.helper.account.BabeInfo;
import com.landevan.ubabe.core.helper.account.UserInfo;

import zhongan.com.sonny.R;

public class PersonalInfoHeaderViewHolder2 implements View.OnClickListener {

    public TextView inviteButton;

    public ImageView avatarImageView;
    public TextView nickNameTextView;

    public TextView birthdayTextView;

    public View personalInfoButton;

    private final Context context;

    private PersonalInfoHeaderViewHolder2(Context context, View rootView) {
        this.context = context;
        inviteButton = (TextView) rootView.findViewById(R.id.invite_button);
        // A showInviteBtn of 1 shows the button. A groupBuilder of 1 labels it for inviting
        // family, and any other value labels it for viewing family, but both route to the same
        // screen. This runs only at construction, so later changes to either flag need a new
        // header.
        if(AccountManager.getInstance().getUserInfo().showInviteBtn==1){
            inviteButton.setText(AccountManager.getInstance().getUserInfo().groupBuilder==1?"邀请家人":"查看家人");
            inviteButton.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the button's layout space. The listener below is still attached, but
            // an invisible view receives no touches.
            inviteButton.setVisibility(View.INVISIBLE);
        }
        inviteButton.setOnClickListener(this);

        avatarImageView = (ImageView) rootView.findViewById(R.id.avatar_image_view);

        nickNameTextView = (TextView) rootView.findViewById(R.id.nick_name_text_view);
        nickNameTextView.getPaint().setFakeBoldText(true);

        birthdayTextView = (TextView) rootView.findViewById(R.id.birthday_text_view);

        personalInfoButton = rootView.findViewById(R.id.personal_info_button);
        personalInfoButton.setOnClickListener(this);
    }


    /**
     * Passing false for attachToRoot leaves adding the view to the caller, and the tag keeps the
     * holder reachable from the view.
     */
    public static View inflate(Context context, ViewGroup parent) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.common_personal_info_header_2, parent, false);
        PersonalInfoHeaderViewHolder2 viewHolder = new PersonalInfoHeaderViewHolder2(context, rootView);
        rootView.setTag(viewHolder);
        return rootView;
    }

    /**
     * Call this once the account data is loaded, because userInfo and babeInfo are used without
     * null checks.
     */
    public void bindData() {
        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        BabeInfo babeInfo = AccountManager.getInstance().getBabeInfo();

        ImageLoader.load(avatarImageView, userInfo.userImg);
        nickNameTextView.setText(babeInfo.babeName);
        birthdayTextView.setText("宝宝生日：" + babeInfo.babeBirthday);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_button: {
                Router.route(context, "ubabe://inviteFamily");
            }
            break;
            case R.id.personal_info_button: {
                Router.route(context, "ubabe://personalCenter");
            }
            break;
        }
    }
}
