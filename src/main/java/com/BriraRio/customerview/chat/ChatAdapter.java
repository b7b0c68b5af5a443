/*
 * Feeds a ListView of chat messages and picks one of three row layouts for each one: a right-hand
 * row with the current user's avatar, a QR-code card, or a left-hand row. getItemViewType and
 * getView test the same fields in the same order, so a recycled row always already has the layout
 * its message needs. getView fills a cached ViewHolder, sizes QR cards from the screen width, and
 * shows either text or a voice marker. Tapping the content either saves a bundled QR image to the
 * gallery or plays a voice file through one MediaPlayer that every row shares, so a new tap stops
 * the clip already playing.
 */
package com.BriraRio.customerview.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.ChatModel;
import com.BriraRio.data.User;
import com.book.utils.AppUtils;
import com.book.utils.UiHelper;
import com.BriraRio.widget.AvatarView;

import java.util.List;

public class ChatAdapter extends BaseAdapter {
    public interface MessageType {
        int TYPE_OTHER = 0;
        int TYPE_SELF = 1;
        int TYPE_QR_CODE = 2;
    }

    private Context context;
    private List<ChatModel> messages;
    private LayoutInflater inflater;
    private UserDbManager userStore;
    private User currentUser;
    /**
     * One player serves every row; playVoice stops and resets it before each new clip.
     */
    private MediaPlayer player = new MediaPlayer();

    @Override
    public Object getItem(int position) {
        return getChatItem(position);
    }

    public ChatAdapter(Context context, List<ChatModel> messages) {
        this.context = context;
        this.messages = messages;
        this.inflater = LayoutInflater.from(context);
        this.userStore = new UserDbManager(context);
        // The current user is read only once, so right-hand avatars show this snapshot for the
        // adapter's whole life.
        this.currentUser = userStore.getCurrentUser();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    public ChatModel getChatItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public int getItemViewType(int pos) {
        ChatModel model = messages.get(pos);
        // The admin_id "0" test comes before the QR flag, so a message with both still gets
        // TYPE_SELF; this order must match the branches in getView.
        return model.getAdmin_id().equals("0") ? MessageType.TYPE_SELF : model.getIsTwoDisensionCode() == 1 ? MessageType.TYPE_QR_CODE : MessageType.TYPE_OTHER;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of MessageType codes, because the ListView keeps one recycling
        // pool per type.
        return 3;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @SuppressLint("SdCardPath")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final ChatModel chat = messages.get(position);
        String admin_id = chat.getAdmin_id();
        if (convertView == null) {
            if (admin_id.equals("0")) {
                convertView = inflater.inflate(R.layout.chatting_item_msg_text_right, null);
            } else {
                if (chat.getIsTwoDisensionCode() == 1) {
                    convertView = inflater.inflate(R.layout.chatting_two_dimension_code, null);
                } else {
                    convertView = inflater.inflate(R.layout.chatting_item_msg_text_left, null);
                }
            }
            holder = new ViewHolder();
            holder.sendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_username);
            holder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.headImage = (ImageView) convertView.findViewById(R.id.iv_userhead);
            // findViewById returns null for ids the inflated layout lacks, so holder fields can be
            // null; avatar is checked before use.
            holder.avatar = (AvatarView) convertView.findViewById(R.id.avatarView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // On a phone 1080 px wide the image becomes 540 x 540 and chat_layout 590 px wide; a
        // tablet uses a fifth of the screen width instead of half.
        if (chat.getIsTwoDisensionCode() == 1) {
            // size the QR code image relative to the screen width
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.content.getLayoutParams();
            if (AppUtils.isTablet(context)) {
                params.width = AppUtils.getScreenWidth() / 5;
            } else {
                params.width = AppUtils.getScreenWidth() / 2;
            }
            params.height = params.width;

            View chat_layout = convertView.findViewById(R.id.chat_layout);
            RelativeLayout.LayoutParams chat_params = (RelativeLayout.LayoutParams) chat_layout.getLayoutParams();
            chat_params.width = params.width + 50;
        }

        if (admin_id.equals("0") && holder.avatar != null) {
            holder.avatar.loadAvatar(currentUser.getAvatar());
            holder.avatar.setHeaddressImageResource(currentUser.getHeaddressResource());
        }

        // A flag of 1 hides the send time; any other value shows it.
        if (chat.getIsShowTime() == 1)
            holder.sendTime.setVisibility(View.GONE);
        else {
            holder.sendTime.setVisibility(View.VISIBLE);
            // Cuts addtime before its last colon, so "10:05:30" becomes "10:05"; addtime needs a
            // colon, otherwise lastIndexOf gives -1 and substring throws.
            holder.sendTime.setText(chat.getAddtime().substring(0, chat.getAddtime().lastIndexOf(":")));
        }
        holder.userName.setVisibility(View.GONE);

        // Content containing ".amr" is treated as a voice file path under external storage, where
        // VoiceRecorder writes; its text is blanked and a voice icon is shown.
        if (chat.getContent().contains(".amr")) {
            holder.content.setText("");
            holder.content.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playing, 0);
            holder.time.setText(chat.getAddtime());
        } else {
            // QR rows get no text; the drawable and time are cleared so a recycled voice row
            // leaves nothing behind.
            if (chat.getIsTwoDisensionCode() != 1)
                holder.content.setText(chat.getContent());
            holder.content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.time.setText("");
        }

        holder.content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chat.getIsTwoDisensionCode() == 1) {

                    if (!AppUtils.hasSdCard()) {
                        UiHelper.showToast(context, context.getResources().getString(R.string.save_fail));
                    } else {
                        // The saved image is the bundled drawable, not data from the message.
                        Bitmap two_dimension_code = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_two_dimension_code);

                        MediaStore.Images.Media.insertImage(context.getContentResolver(), two_dimension_code, "nezhabooks", null);
                        UiHelper.showToast(context, context.getResources().getString(R.string.saved));
                    }
                } else {
                    if (chat.getContent().contains(".amr"))
                        playVoice(Environment.getExternalStorageDirectory() + "/" + chat.getContent());
                }
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views so the lookups happen once per inflated row.
     */
    static class ViewHolder {
        public TextView sendTime;
        public TextView userName;
        public TextView content;
        public TextView time;
        public ImageView headImage;
        AvatarView avatar;
    }

    /**
     * Stopping and then resetting returns the player to the idle state that setDataSource
     * requires; prepare runs synchronously, and any failure, such as a missing file, is printed
     * and the tap does nothing.
     */
    private void playVoice(String url) {
        try {
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
            player.setDataSource(url);
            player.prepare();
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    reset();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reset() {
    }
}
