/*
 * Shows the signed-in user's avatar and a banner built from the baby's name, then fetches invite
 * info and fills up to six member slots with avatars and names. The response picks the mode: mode
 * 0 switches to a view-only layout. Empty slots and the invite button share one listener that
 * shares the server's invite page to WeChat. A loading view shows from the request until onFinish,
 * and user and baby data are read from the AccountManager singleton.
 */
package com.landevan.ubabe.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.landevan.ubabe.core.ApiRequest;
import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.helper.ImageLoader;
import com.landevan.ubabe.core.helper.SocialShareHelper;
import com.landevan.ubabe.core.helper.account.AccountManager;
import com.landevan.ubabe.mine.model.InviteInfoResult;
import com.landevan.ubabe.mine.model.OrderListResult;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import platform.http.callback.HttpCallback;

import zhongan.com.sonny.R;

public class InviteHomeMemberActivity extends BaseActivity {
    private List<OrderListResult> memberList = new LinkedList<OrderListResult>();
    private ImageView avatarView;
    /**
     * Six fixed slots, paired by index with memberNameViews, so slot i's avatar and name belong to
     * the same member.
     */
    private ImageView[] memberAvatars = new ImageView[6];
    private TextView[] memberNameViews = new TextView[6];
    private TextView inviteOtherButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_homemember);
        findViewById(R.id.title_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.title_bar_text_view)).setText("邀请家人");

        this.inviteOtherButton = (TextView)findViewById(R.id.btnInviteOther);
        this.memberAvatars[0] = (ImageView)findViewById(R.id.img_Invite1);
        this.memberAvatars[1] = (ImageView)findViewById(R.id.img_Invite2);
        this.memberAvatars[2] = (ImageView)findViewById(R.id.img_Invite3);
        this.memberAvatars[3] = (ImageView)findViewById(R.id.img_Invite4);
        this.memberAvatars[4] = (ImageView)findViewById(R.id.img_Invite5);
        this.memberAvatars[5] = (ImageView)findViewById(R.id.img_Invite6);
        this.memberNameViews[0] = (TextView)findViewById(R.id.tv_Invite1);
        this.memberNameViews[1] = (TextView)findViewById(R.id.tv_Invite2);
        this.memberNameViews[2] = (TextView)findViewById(R.id.tv_Invite3);
        this.memberNameViews[3] = (TextView)findViewById(R.id.tv_Invite4);
        this.memberNameViews[4] = (TextView)findViewById(R.id.tv_Invite5);
        this.memberNameViews[5] = (TextView)findViewById(R.id.tv_Invite6);

        this.avatarView = (ImageView)findViewById(R.id.iv_avatar);
        // The avatar comes from the account's user info, and the banner below passes the baby name
        // as both format arguments of invite_tip_top.
        ImageLoader.loadWithPlaceholder(this.avatarView, AccountManager.getInstance().getUserInfo().userImg);
        ((TextView)findViewById(R.id.tv_invite_top)).setText(String.format(getResources().getString(R.string.invite_tip_top), AccountManager.getInstance().getBabeInfo().babeName, AccountManager.getInstance().getBabeInfo().babeName));
        // The fetch runs only after both slot arrays are bound, because the callback writes
        // straight into those views.
        this.loadInviteInfo();
    }

    /**
     * Requests /invite/info with an empty parameter map and shows the loading view, which the
     * callback's onFinish hides.
     */
    private void loadInviteInfo() {
        this.showLoading();
        final Map<String, String> params = new HashMap<String, String>();
        new ApiRequest("/invite/info").get(params, new HttpCallback<InviteInfoResult>() {
            @Override
            public void onSuccess(final InviteInfoResult result) {
                // 0: 查看
                if (result.mode == 0){
                    // Mode 0 is view-only, but the slot filling and listener wiring below still
                    // run afterwards.
                    showViewMemberMode();
                }
                // Member i goes into slot i of the six-entry arrays, with R.mipmap.default_icon as
                // the avatar placeholder.
                for(int i=0;i<result.members.size();i++) {
                    ImageLoader.loadWithPlaceholder(memberAvatars[i], result.members.get(i).avatar, R.mipmap.default_icon);
                    memberNameViews[i].setText((result.members.get(i).name));
                }
                // 邀请他人按钮实现委托
                View.OnClickListener inviteClick = new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        // result is final so this listener can read the server's shareInfo title,
                        // content, url and image long after onSuccess returns.
                        SocialShareHelper.getInstance().shareWebTo(InviteHomeMemberActivity.this,
                                result.shareInfo.title, result.shareInfo.content, result.shareInfo.url, result.shareInfo.imageUrl, SHARE_MEDIA.WEIXIN);
                    }
                };

                // Only slots past the filled members become invite buttons. With two members,
                // slots 2 to 5 get the listener and slots 0 and 1 do not.
                for (int i = result.members.size(); i < 6; i ++){
                    memberAvatars[i].setOnClickListener(inviteClick);
                }
                inviteOtherButton.setOnClickListener(inviteClick);
                TextView tipTextView = (TextView)findViewById(R.id.tv_invite_tip);
                // The lower tip is set only on a successful response and is formatted with the
                // baby name.
                tipTextView.setText(String.format(getResources().getString(R.string.invite_tip), AccountManager.getInstance().getBabeInfo().babeName));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Hides the loading view that loadInviteInfo showed before the request.
                hideLoading();
            }
        });
    }

    /**
     * Retitles the screen, hides the invite button and avatar slots 1 to 5, and keeps slot 0
     * visible. The name views are left as they are.
     */
    private void showViewMemberMode(){
        ((TextView)findViewById(R.id.title_bar_text_view)).setText("查看家人");
        inviteOtherButton.setVisibility(View.GONE);
        for(int i=1;i<6;i++)
            memberAvatars[i].setVisibility(View.GONE);
    }
}
