/*
 * Turns batches of offline messages into local prompt messages, grouped by conversation. The first
 * a method gathers the distinct sender ids from incoming messages into userIds. The second a
 * method fetches user info for all those ids, groups the batch, and passes each group to
 * sendPromptMessages. When collectMessages is true, the prompts are posted together as an
 * OfflineMessageEvent rather than dispatched one by one.
 */
package cn.jpush.im.android.helpers.b;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.c.b.g.ae;
import cn.jpush.im.android.d.b_2;
import cn.jpush.im.android.d.i;
import cn.jpush.im.android.e.j;
import cn.jpush.im.android.e.o;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class h extends b {
	private static final String TAG = "";

	// 加密字符串的异或密钥
	private static final int[] STRING_KEY = {74, 53, 112, 59, 80};
	/**
	 * Second five-entry key, used only for the callback description strings.
	 */
	private static final int[] CALLBACK_STRING_KEY = {105, 34, 88, 112, 100};

	/**
	 * Decoded once when the class loads; entries are used by index as log text, callback text and
	 * key or nickname suffixes.
	 */
	private static final String[] STRINGS = {
			decode("", STRING_KEY), decode("", STRING_KEY), decode("", STRING_KEY), decode("", STRING_KEY),
			decode("", STRING_KEY)
	};

	private static final String[] CALLBACK_STRINGS = {
			decode("", CALLBACK_STRING_KEY), decode("", CALLBACK_STRING_KEY)
	};

	/**
	 * Insertion-ordered and duplicate-free: if three messages come from two senders, this holds
	 * two ids. The fetch in the second a method reads it, and that result is only accepted when
	 * exactly this many users come back.
	 */
	private Set<Long> userIds = new LinkedHashSet<Long>();

	// 是否收集消息数据，设置为true后，收到的离线消息将放在OfflineMessageEvent中，并且直接EventBus通知
	private boolean collectMessages;

	/**
	 * Fixes the delivery mode for this instance; sendPromptMessages and the early exit in the
	 * second a method both branch on it.
	 */
	public h(boolean collect) {
		collectMessages = collect;
	}

	// 按位置与密钥异或还原字符串
	private static String decode(String encoded, int[] key) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			chars[index] = (char) (chars[index] ^ key[index % 5]);
		}
		return new String(chars).intern();
	}
	
	@Override
	protected final void a(String targetId, List<ae> messages, int today_start) {
		for (ae message : messages) {
			userIds.add(message.g());
		}
	}

	@Override
	protected final void a(final List<ae> messages, final BasicCallback callback) {
		// Reads messages.get(0), so the list must not be empty. In non-collecting mode, a true
		// check on the first message's c() value ends the batch with status 0 and sends no
		// prompts.
		if (!collectMessages && cn.jpush.im.android.d.d.a().a(0L, messages.get(0).c())) {
			j.d(TAG, STRINGS[1] + messages.get(0).c());
			cn.jpush.im.android.e.d.a(callback, 0, STRINGS[2]);
			return;
		}
		
		// Callback-based; the callback passed in is completed only from inside gotResult, on
		// either branch.
		o.a(userIds, new GetUserInfoListCallback() {

			@Override
			public void gotResult(int status, String desc, List<UserInfo> userInfoList) {
				// Requires a user record for every collected id, e.g. 3 ids and 3 users; 2 of 3 or
				// a null list fails the whole batch.
				if (userInfoList != null && userInfoList.size() == userIds.size()) {
					HashMap<String, List<ae>> map = new HashMap<String, List<ae>>();
					for (ae message : messages) {
						String key;
						// v() equal to 0 keys the group by sender id plus a suffix; any other
						// value keys it by v() alone, so each group maps to one conversation.
						if (message.v() == 0) {
							key = message.g() + STRINGS[0];
						} else {
							key = message.v() + "";
						}

						// Appends to an existing group or starts a new one, keeping the messages
						// in their original order within the group.
						List<ae> list = map.get(key);
						if (list == null) {
							list = new ArrayList<ae>();
						}
						list.add(message);
						map.put(key, list);
					}

					for (Map.Entry<String, List<ae>> entry : map.entrySet()) {
						sendPromptMessages(entry.getKey(), entry.getValue());
						// Called after the prompts for this group have been built.
						cn.jpush.im.android.d.d.a().b(0L, entry.getValue());
					}
					cn.jpush.im.android.e.d.a(callback, 0, CALLBACK_STRINGS[0]);
				} else {
					cn.jpush.im.android.e.d.a(callback, 871105, CALLBACK_STRINGS[1]);
				}
			}
		});
	}

	/**
	 * Resolves the conversation from the group key, then builds one prompt Message per offline
	 * message in it.
	 */
	private void sendPromptMessages(String targetId, List<ae> messages) {
		String[] str = targetId.split(TAG);
		cn.jpush.im.android.b.g userInfo = null;
		cn.jpush.im.android.b.c conversation = null;
		// A key with more than one part is treated as a sender key: its first part is the user id,
		// and the conversation is looked up by that user's name and app key. Otherwise the first
		// part is the conversation id. A non-numeric part makes Long.parseLong throw.
		if (str.length > 1) {
			userInfo = i.a().a(Long.parseLong(str[0]));
			if (userInfo != null) {
				conversation = b_2.a().a(userInfo.getUserName(), userInfo.getAppKey());
			}
		} else {
			conversation = b_2.a().a(Long.parseLong(str[0]));
		}
		// If no conversation resolves, the whole group is silently dropped.
		if (conversation != null) {
			List<Message> cachedMessages = new ArrayList<Message>();
			for (ae msg : messages) {
				j.f(TAG, STRINGS[3] + msg.c());
				cn.jpush.im.android.b.g userInfo2 = null;
				// For a sender-keyed group every message has the same user; otherwise each
				// message's own sender g() is looked up.
				if (str.length > 1) {
					userInfo2 = userInfo;
				} else {
					userInfo2 = i.a().a(msg.g());
				}

				String nickName = null;
				String userName = null;
				String appKey = null;
				if (userInfo2 != null) {
					nickName = userInfo2.getDisplayName();
					userName = userInfo2.getUserName();
					appKey = userInfo2.getAppKey();
				}
				Message message = conversation.a(new PromptContent(nickName + STRINGS[4], PromptContent.PromptType.app_rprbs), "", userName,
						appKey, msg.x(), msg.c(), "");
				// Non-collecting mode hands each prompt off at once; collecting mode batches them
				// for a single event below.
				if (!collectMessages) {
					cn.jpush.im.android.common.a_2.a();
					cn.jpush.im.android.common.a_2.a(0, STRINGS[2], message);
				} else {
					cachedMessages.add(message);
				}
			}

			// Posts at most one event per conversation, and only in collecting mode.
			if (!cachedMessages.isEmpty()) {
				EventBus.getDefault().post(new OfflineMessageEvent(conversation, cachedMessages));
			}
		}
	}

	/**
	 * True only for a status of exactly 999.
	 */
	static boolean a(int status) {
		return status == 999;
	}

}
