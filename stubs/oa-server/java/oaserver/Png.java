/*
 * Stands in for the office's HTTP server: the function images (downloadFunctionImg) it serves,
 * one solid colour each, written as PNG, and the pages of a document to annotate (docPzBg.aspx),
 * a history's page with the annotations of that save drawn on it.
 */
package oaserver;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

final class Png {

	private Png() {
	}

	/** A w x h PNG of one colour given as "#rrggbb" (grey when it is not one). */
	static byte[] solid(int w, int h, String color) throws IOException {
		int rgb = 0x808080;
		try {
			rgb = Integer.parseInt(color.replace("#", "").trim(), 16) & 0xffffff;
		} catch (NumberFormatException e) {
			// not a colour: grey
		}
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished()) z.write(buf, 0, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream ih = new DataOutputStream(ihdr);
		ih.writeInt(w);
		ih.writeInt(h);
		ih.write(new byte[] {8, 2, 0, 0, 0});
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	/**
	 * A w x h white page with the document's title and text at its top and the page's footer at its
	 * bottom, and each annotation (Base64 image Content at "x,y" AxisStr) drawn on it, as PNG.
	 */
	static byte[] page(int w, int h, String title, String text, String footer, List<JsonObject> annotations) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
		g.drawString(title, 30, 60);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 18));
		g.drawString(text, 30, 110);
		g.drawString(footer, w / 2 - 30, h - 30);
		for (JsonObject pz : annotations) {
			String[] axis = OaStore.s(pz, "AxisStr").split(",");
			BufferedImage mark = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(OaStore.s(pz, "Content"))));
			if (mark != null) g.drawImage(mark, Integer.parseInt(axis[0].trim()), Integer.parseInt(axis[1].trim()), null);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream o = new DataOutputStream(out);
		o.writeInt(data.length);
		byte[] t = type.getBytes("ISO-8859-1");
		o.write(t);
		o.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt((int) crc.getValue());
	}
}
