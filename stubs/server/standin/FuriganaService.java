/*
 * Stand-in for the furigana web service: reads appid (any is taken) and sentence, splits the
 * sentence with the Kuromoji analyser and answers ResultSet/Result/WordList/Word, a Word per token
 * with its Surface and, where the token has a reading, its Furigana in hiragana; one element to a
 * line.
 */
package standin;

import com.atilika.kuromoji.ipadic.Token;
import com.atilika.kuromoji.ipadic.Tokenizer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

class FuriganaService implements HttpHandler {
	private static Tokenizer tokenizer;

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String sentence = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String param : (query == null ? "" : query).split("&")) {
			if (param.startsWith("sentence=")) {
				sentence = URLDecoder.decode(param.substring("sentence=".length()), StandardCharsets.UTF_8);
			}
		}
		if (sentence == null) {
			StandIns.send(exchange, 400, "text/xml", new byte[0]);
			return;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ResultSet>\n<Result>\n<WordList>\n");
		for (Token token : tokenizer().tokenize(sentence)) {
			xml.append("<Word>\n<Surface>").append(escape(token.getSurface())).append("</Surface>\n");
			String reading = token.getReading();
			if (reading != null && !reading.equals("*")) {
				xml.append("<Furigana>").append(escape(hiragana(reading))).append("</Furigana>\n");
			}
			xml.append("</Word>\n");
		}
		xml.append("</WordList>\n</Result>\n</ResultSet>\n");
		StandIns.send(exchange, 200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static synchronized Tokenizer tokenizer() {
		if (tokenizer == null) {
			tokenizer = new Tokenizer();
		}
		return tokenizer;
	}

	private static String hiragana(String katakana) {
		StringBuilder sb = new StringBuilder();
		for (char c : katakana.toCharArray()) {
			sb.append(c >= 'ァ' && c <= 'ヶ' ? (char) (c - 'ァ' + 'ぁ') : c);
		}
		return sb.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
