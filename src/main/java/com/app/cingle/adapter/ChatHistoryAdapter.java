/*
 * Shows a chat history as a list of message rows, with one row per entry in the given list. Each
 * row inflates a single layout that holds both a left and a right bubble, and each bind shows only
 * one of them. The right ("me") bubble is shown when the entry's "user_p" equals the current
 * user's "id"; otherwise the left bubble is shown. Message text is the entry's "mensaje" value
 * passed through TypefaceUtil.decodeMessage. Long-pressing the visible message puts that decoded
 * text on the system clipboard through setClipboard.
 */
package com.app.cingle.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.cingle.R;
import com.app.cingle.domain.Chat;
import com.app.cingle.service.UserService;
import com.app.cingle.util.TypefaceUtil;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.List;

public class ChatHistoryAdapter extends RecyclerView.Adapter<ChatHistoryAdapter.ChatViewHolder> {

	/**
	 * Backing list, read by index on every bind and every long click; getItemCount reads its size,
	 * so it must not be null.
	 */
	List<Chat> chats;

	/**
	 * Used to look up the current user, to reach the clipboard service and to show the copy toast.
	 */
	Context ctx;

	@Override
	public int getItemCount() {
		return chats.size();
	}
	
	public ChatHistoryAdapter(List<Chat> chats, Context ctx){
		this.chats = chats;
		this.ctx = ctx;
	}

	/**
	 * Caches the views of both bubbles, because any recycled row can be bound as either sender.
	 */
	public static class ChatViewHolder extends RecyclerView.ViewHolder {
		LinearLayout other;
		TextView date;
		TextView time;
		EmojiconTextView message;
		TextView backgroundRowRed;
		FrameLayout backgroundRed;

		LinearLayout me;
		TextView medate;
		TextView metime;
		EmojiconTextView memessage;
		TextView mebackgroundRowRed;
		FrameLayout mebackgroundRed;

		ChatViewHolder(View itemView) {
			super(itemView);

			other = (LinearLayout)itemView.findViewById(R.id.item_chat_row_message_bubble_red_left_main);
			date = (TextView)itemView.findViewById(R.id.item_chat_row_message_textview_bubble_left_blue_date);
			time = (TextView)itemView.findViewById(R.id.item_chat_row_bubble_red_textview_time);
			message = (EmojiconTextView)itemView.findViewById(R.id.item_chat_row_bubble_red_textview_message);
			backgroundRowRed = (TextView)itemView.findViewById(R.id.row_background_red);
			backgroundRed = (FrameLayout)itemView.findViewById(R.id.background_red);

			me = (LinearLayout)itemView.findViewById(R.id.item_chat_row_message_bubble_gray_right_main);
			medate = (TextView)itemView.findViewById(R.id.item_chat_row_message_textview_bubble_right_gray_date);
			metime = (TextView)itemView.findViewById(R.id.item_chat_row_bubble_right_gray_textview_time);
			memessage = (EmojiconTextView)itemView.findViewById(R.id.item_chat_row_message_textview_bubble_right_gray_message);
		}


	}



	@Override
	public ChatViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself; viewType is ignored
		// since one layout serves both sides.
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chat_row_message, viewGroup, false);
		return new ChatViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final ChatViewHolder holder, final int position) {
		try {
			// Any exception thrown here or below, such as a failed user lookup, is only printed,
			// so a recycled holder keeps whatever it showed from its previous bind.
			if (UserService.getCurrentUser(ctx).optString("id").equals(chats.get(position).optString("user_p"))) {
				// Both visibilities are set on every bind; a holder recycled from the other side
				// would otherwise show both bubbles.
				holder.me.setVisibility(View.VISIBLE);
				holder.other.setVisibility(View.GONE);

				holder.memessage.setText(TypefaceUtil.decodeMessage(chats.get(position).optString("mensaje")));

				holder.memessage.setLongClickable(true);
				// A new listener replaces the old one on each bind; it reads chats.get(position)
				// again at click time, using the position captured at bind time.
				holder.memessage.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						setClipboard(TypefaceUtil.decodeMessage(chats.get(position).optString("mensaje")));
						// Returning false leaves the long click unconsumed, so the view's own
						// long-press handling can still run after the copy.
						return false;
					}
				});


			}else{
				holder.me.setVisibility(View.GONE);
				holder.other.setVisibility(View.VISIBLE);

				holder.message.setText(TypefaceUtil.decodeMessage(chats.get(position).optString("mensaje")));

				holder.message.setLongClickable(true);
				holder.message.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						setClipboard(TypefaceUtil.decodeMessage(chats.get(position).optString("mensaje")));
						return false;
					}
				});
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	/**
	 * Wraps the text in a plain-text ClipData with an empty label, makes it the primary clip, then
	 * confirms with a short toast.
	 */
	private void setClipboard(String text) {
			ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("",text);
			clipboard.setPrimaryClip(clip);
			Toast.makeText(ctx, R.string.text_copied, Toast.LENGTH_SHORT).show();

	}

}
