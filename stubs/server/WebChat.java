// Stand-in for the web service's assistant chat (see WebServer): answers built from each question.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the assistant behind /ia/chat_v1. No package can supply the real assistant, so this
 * one reads the question word by word against the vocabulary of the data file (moods, symptoms,
 * screens) and the titles of its articles, and answers with the lines the app acts on: records to
 * add (ADD_MOOD, ADD_SYMPTOM, ADD_WEIGHT, ADD_PERIOD, ADD_SEX) for the day the question names,
 * period questions (GET_INFO), screens to open (NAVIGATE), articles (SUGGESTION), and one MESSAGE
 * line that repeats what it understood from the question. The empty question that opens the chat
 * gets one MESSAGE line naming the moods and screens it knows.
 */
public class WebChat {

	private static final Pattern WEIGHT = Pattern.compile("(\\d+(?:[.,]\\d+)?)\\s*(kg|kilos?|lbs?|pounds?|st|stones?)\\b");

	private final WebData data;

	public WebChat(WebData data) {
		this.data = data;
	}

	/** The reply to one chat request as the app's ChatConfig reads it. */
	public JSONObject answer(JSONObject request) throws JSONException {
		String question = request.optString("userTextMessage", "").trim();
		String chatKey = data.addQuestion(request.optString("chatKey", ""), question);
		JSONObject config = data.chatConfig();
		JSONObject reply = new JSONObject();
		reply.put("chatKey", chatKey);
		reply.put("waitMessageMs", config.optInt("waitMessageMs", 2000));
		int limit = config.optInt("maxQuestionsPerChat", 0);
		if (limit > 0 && data.getQuestions(chatKey).size() > limit) {
			reply.put("tooManyRequests", true);
			reply.put("lines", new JSONArray());
			return reply;
		}
		JSONArray lines = new JSONArray();
		reply.put("lines", lines);
		// The empty question that opens the chat gets one line: what the assistant understands.
		if (question.isEmpty()) {
			lines.put(line("MESSAGE", new JSONObject().put("text", "Tell me a mood (" + String.join(", ", data.words("moods").keySet())
					+ "), a symptom, your weight, or a screen to open (" + String.join(", ", data.words("screens").keySet()) + ").")));
			return reply;
		}
		// Words separated by single spaces; a point or comma stays only inside a number (61.5).
		String text = " " + question.toLowerCase(Locale.ROOT).replaceAll("(?<!\\d)[.,]|[.,](?!\\d)", " ")
				.replaceAll("[^\\p{L}\\p{N}.,]+", " ") + " ";
		JSONObject day = dayOf(request.optJSONObject("currentDate"), text);
		List<String> understood = new ArrayList<>();

		for (Map.Entry<String, String> mood : data.words("moods").entrySet()) {
			if (text.contains(" " + mood.getKey() + " ")) {
				lines.put(line("INSTRUCTION", instruction("ADD_MOOD", day).put("moodType", mood.getValue())));
				understood.add(mood.getKey());
			}
		}
		for (Map.Entry<String, String> symptom : data.words("symptoms").entrySet()) {
			if (text.contains(" " + symptom.getKey() + " ")) {
				lines.put(line("INSTRUCTION", instruction("ADD_SYMPTOM", day).put("symptomType", symptom.getValue())));
				understood.add(symptom.getKey());
			}
		}
		Matcher weight = WEIGHT.matcher(text);
		if (weight.find()) {
			String unit = weight.group(2).startsWith("k") ? "KG" : weight.group(2).startsWith("s") ? "ST" : "LB";
			lines.put(line("INSTRUCTION", instruction("ADD_WEIGHT", day)
					.put("value", Double.parseDouble(weight.group(1).replace(',', '.'))).put("unit", unit)));
			understood.add(weight.group(1) + " " + weight.group(2));
		}
		boolean period = text.contains(" period ") || text.contains(" menstruation ");
		if (period && (text.contains(" next ") || text.contains(" when will "))) {
			lines.put(info("NEXT_PERIOD"));
			understood.add("next period");
		} else if (period && (text.contains(" last ") || text.contains(" when did ") || text.contains(" when was "))) {
			lines.put(info("LAST_PERIOD"));
			understood.add("last period");
		} else if (period && (text.contains(" start") || text.contains(" began ") || text.contains(" got "))) {
			lines.put(line("INSTRUCTION", instruction("ADD_PERIOD", day)));
			understood.add("period");
		}
		if (text.contains(" sex ")) {
			lines.put(line("INSTRUCTION", instruction("ADD_SEX", day)));
			understood.add("sex");
		}
		for (Map.Entry<String, String> screen : data.words("screens").entrySet()) {
			if (text.contains(" " + screen.getKey() + " ")) {
				lines.put(line("INSTRUCTION", new JSONObject().put("type", "NAVIGATE").put("navigationLinkCode", screen.getValue())));
				understood.add(screen.getKey());
			}
		}
		for (JSONObject article : data.articles(request.optString("localeCode", "en").split("_")[0])) {
			String title = article.optString("shareTitle");
			if (sharesWord(text, title)) {
				lines.put(line("SUGGESTION", new JSONObject().put("title", title).put("url", article.optString("url"))));
				understood.add(title);
			}
		}
		String message = understood.isEmpty()
				? "Nothing in \"" + question + "\" matched a record, a screen or an article."
				: "From \"" + question + "\": " + String.join(", ", understood) + ".";
		lines.put(line("MESSAGE", new JSONObject().put("text", message)));
		return reply;
	}

	/** The day the question speaks of: the request's current date, or the day before for "yesterday". */
	private static JSONObject dayOf(JSONObject currentDate, String text) throws JSONException {
		Calendar c = Calendar.getInstance();
		if (currentDate != null) {
			c.clear();
			c.set(currentDate.getInt("year"), currentDate.getInt("month") - 1, currentDate.getInt("day"));
		}
		if (text.contains(" yesterday ")) {
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		return new JSONObject().put("year", c.get(Calendar.YEAR)).put("month", c.get(Calendar.MONTH) + 1)
				.put("day", c.get(Calendar.DAY_OF_MONTH));
	}

	/** True when a word of four letters or more of the title stands in the question. */
	private static boolean sharesWord(String text, String title) {
		for (String word : title.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
			if (word.length() >= 4 && text.contains(" " + word + " ")) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject instruction(String type, JSONObject day) throws JSONException {
		return new JSONObject().put("type", type).put("date", day);
	}

	private static JSONObject info(String infoType) throws JSONException {
		return line("INSTRUCTION", new JSONObject().put("type", "GET_INFO").put("infoType", infoType));
	}

	/** One reply line: its type (INSTRUCTION, SUGGESTION, MESSAGE) and content. */
	private static JSONObject line(String type, JSONObject content) throws JSONException {
		return new JSONObject().put("type", type).put("content", content);
	}
}
