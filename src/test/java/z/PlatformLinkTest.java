package z;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import z.playw.brain.Mid;

public class PlatformLinkTest {

	@Test
	public void moreGamesOpensTheLinkWithTheRequestCodeOrSaysItIsNotAvailable() throws Exception {
		// With Platform-Link false the More games item first answers with the not-available
		// dialog; the link is switched on by hand further down.
		Phone.start("http://127.0.0.1:9/brain", "Request-Code: 0070a0bff", "Platform-Link: false");
		Phone.toMainMenu();

		Phone.choose(20);
		Phone.assertDialog(GameCanvas.texts[47]);
		Phone.answer(Phone.RIGHT_SOFT);
		// Declining the dialog hands nothing to the phone, so no platform request is recorded.
		assertNull(Phone.platformRequest);

		// with the link switched on, it asks, then hands the link to the phone and the game closes
		Mid.platformLinkEnabled = true;
		Phone.choose(20);
		Phone.assertDialog(GameCanvas.texts[46]);
		Phone.answer(Phone.FIRE);
		Phone.waitFor("the MIDlet to end", () -> Phone.destroyed);
		String prefix = "http://127.0.0.1:9/brain?dat=";
		assertEquals(prefix, Phone.platformRequest.substring(0, prefix.length()));
		String hex = Phone.platformRequest.substring(prefix.length());
		// The query is two hex digits per byte; an odd trailing digit would be dropped by the
		// halving.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			// The (byte) cast turns 0x80 to 0xff into negatives, as the signed bytes Mid.encrypt
			// returns.
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		// type 7, the data 0a 0b ff, then 84 01 and the int 1001
		assertArrayEquals(new byte[] { 0, 7, 0x0a, 0x0b, (byte) 0xff, (byte) 0x84, 0x01, 0, 0, 0x03, (byte) 0xe9 },
				Mid.encrypt(data));
	}
}
