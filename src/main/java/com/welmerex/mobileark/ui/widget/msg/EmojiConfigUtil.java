package com.welmerex.mobileark.ui.widget.msg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;

import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoji table: message text carries codes such as "[微笑]", which are shown as emoji. Gives
 * the picker pages (20 emojis and a delete key each) and turns codes in a text into spans.
 */
public class EmojiConfigUtil {

	private static final String[][] TABLE = { { "[微笑]", "\uD83D\uDE0A" }, { "[大笑]", "\uD83D\uDE03" },
			{ "[偷笑]", "\uD83D\uDE0F" }, { "[色]", "\uD83D\uDE0D" }, { "[亲亲]", "\uD83D\uDE18" },
			{ "[得意]", "\uD83D\uDE0E" }, { "[调皮]", "\uD83D\uDE1C" }, { "[害羞]", "\uD83D\uDE33" },
			{ "[流泪]", "\uD83D\uDE22" }, { "[大哭]", "\uD83D\uDE2D" }, { "[发怒]", "\uD83D\uDE21" },
			{ "[惊讶]", "\uD83D\uDE32" }, { "[难过]", "\uD83D\uDE1E" }, { "[困]", "\uD83D\uDE2A" },
			{ "[睡]", "\uD83D\uDE34" }, { "[疑问]", "\uD83E\uDD14" }, { "[汗]", "\uD83D\uDE13" },
			{ "[晕]", "\uD83D\uDE35" }, { "[呲牙]", "\uD83D\uDE01" }, { "[可怜]", "\uD83E\uDD7A" },
			{ "[强]", "\uD83D\uDC4D" }, { "[弱]", "\uD83D\uDC4E" }, { "[握手]", "\uD83E\uDD1D" },
			{ "[胜利]", "\u270C\uFE0F" }, { "[抱拳]", "\uD83D\uDE4F" }, { "[OK]", "\uD83D\uDC4C" },
			{ "[鼓掌]", "\uD83D\uDC4F" }, { "[爱心]", "\u2764\uFE0F" }, { "[心碎]", "\uD83D\uDC94" },
			{ "[玫瑰]", "\uD83C\uDF39" }, { "[蛋糕]", "\uD83C\uDF82" }, { "[礼物]", "\uD83C\uDF81" },
			{ "[咖啡]", "\u2615" }, { "[啤酒]", "\uD83C\uDF7A" }, { "[太阳]", "\u2600\uFE0F" },
			{ "[月亮]", "\uD83C\uDF19" }, { "[炸弹]", "\uD83D\uDCA3" }, { "[猪头]", "\uD83D\uDC37" },
			{ "[便便]", "\uD83D\uDCA9" }, { "[再见]", "\uD83D\uDC4B" } };
	private static final int PAGE_SIZE = 20;
	private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]{1,4}\\]");

	private static EmojiConfigUtil instance;
	private final float density;
	private final HashMap<String, Emoji> byCode = new HashMap<String, Emoji>();
	private final HashMap<Integer, Emoji> byId = new HashMap<Integer, Emoji>();
	private final List<List<Emoji>> pages = new ArrayList<List<Emoji>>();

	private EmojiConfigUtil(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		List<Emoji> page = null;
		for (int i = 0; i < TABLE.length; i++) {
			Emoji emoji = new Emoji(i + 1, TABLE[i][0], TABLE[i][1]);
			byCode.put(emoji.getTxt(), emoji);
			byId.put(emoji.getId(), emoji);
			if (i % PAGE_SIZE == 0) {
				page = new ArrayList<Emoji>();
				pages.add(page);
			}
			page.add(emoji);
			if (page.size() == PAGE_SIZE || i == TABLE.length - 1) {
				page.add(new Emoji(R.drawable.mobark_face_del_ico_dafeult, "", null));
			}
		}
	}

	public static synchronized EmojiConfigUtil getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiConfigUtil(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
		}
		return instance;
	}

	/** The picker pages: each has up to 20 emojis followed by the delete key. */
	public List<List<Emoji>> getEmojiLists() {
		return pages;
	}

	/** The code txt as text that shows the emoji with this id. */
	public SpannableString addEmoji(int id, String txt) {
		SpannableString span = new SpannableString(txt);
		Emoji emoji = byId.get(id);
		if (emoji != null) {
			span.setSpan(new EmojiSpan(emoji.getCharacter(), 20 * density), 0, txt.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/**
	 * The text with each known code shown as its emoji, sizeDp high. mode is the caller's kind
	 * of view (0 input, 1 message); both show the same spans.
	 */
	public SpannableString getEmojiString(String text, int mode, int sizeDp) {
		SpannableString span = new SpannableString(text == null ? "" : text);
		Matcher m = CODE.matcher(span);
		while (m.find()) {
			Emoji emoji = byCode.get(m.group());
			if (emoji != null) {
				span.setSpan(new EmojiSpan(emoji.getCharacter(), sizeDp * density), m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return span;
	}

	/** Draws an emoji character in place of its code. */
	private static class EmojiSpan extends ReplacementSpan {
		private final String character;
		private final float size;

		EmojiSpan(String character, float size) {
			this.character = character;
			this.size = size;
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			float old = paint.getTextSize();
			paint.setTextSize(size);
			int width = (int) paint.measureText(character);
			paint.setTextSize(old);
			return width;
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
				int bottom, Paint paint) {
			float old = paint.getTextSize();
			paint.setTextSize(size);
			canvas.drawText(character, x, y, paint);
			paint.setTextSize(old);
		}
	}
}
