/*
 * Builds a .docx file from a bundled template. newDocument unzips the template into a temp
 * directory and parses its XML parts into DOM trees. The add methods clone paragraph, run or
 * picture subtrees from the template's sample parts into the document body, and saveDocument
 * writes the trees back and zips the temp directory into the target file. Calls must follow that
 * order, because the add methods work on the trees parsed by newDocument. imgCount ties each
 * picture element to its relationship entry and to its PNG file under the media folder.
 */
package com.elnovex.enote.docx;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.Layout.Alignment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.elnovex.enote.shared.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class Docx {
	public static String TEMPLATE_PATH = Environment.getExternalStorageDirectory().toString() + "/.note2word/sharedir/word/";
	/**
	 * Static, so setTemplateFile changes the template for every instance; newDocument reads it
	 * when unzipping.
	 */
	public static String TEMPLATE_FILE = TEMPLATE_PATH + "template.docx";
	/**
	 * Working directory that holds the unzipped template; the word/... paths below point to parts
	 * inside it.
	 */
	private static final String TEMP_PATH = TEMPLATE_PATH + "temp/";
	private static final String MEDIA_DIR = TEMP_PATH + "word/media/";
	private static final String RELATIONSHIP_FILE = TEMP_PATH + "word/_rels/document.xml.rels";
	private static final String DOCUMENT_XML = TEMP_PATH + "word/document.xml";
	private static final String TEMPLATE_TEXT = TEMP_PATH + "word/templateText.xml";
	private static final String TEMPLATE_PIC = TEMP_PATH + "word/templatePic.xml";		
	private String mFilename;
	/**
	 * Both counters count add calls since the last initDocx. textCount offsets rsid values in text
	 * paragraphs, and imgCount numbers images, their relationship ids and their files.
	 */
	private int textCount;
	private int imgCount;
	/**
	 * Parsed parts: the sample text paragraph, the sample picture, the target document and its
	 * relationships.
	 */
	private Document srcDocForText;
	private Document srcDocForBm;
	private Document tarDoc;
	private Document docForRel;

	public void setTemplateFile(String filename) {
		TEMPLATE_FILE = filename;
	}
	
	/**
	 * Ensures the template directory exists and copies the bundled raw template into it; a failed
	 * copy is ignored.
	 */
	public Docx(Context context) {
		FileOption.creatDest(TEMPLATE_PATH);
		try {
			FileOption.copyRawFile(TEMPLATE_PATH, "template.docx", context, R.raw.template);
		} catch (Exception e1) {
		}
	}

	/**
	 * Returns false if the target's parent directory can't be created or the unzip fails. The DOM
	 * trees are parsed only after both steps succeed.
	 */
	public boolean newDocument(String filename) {
		// 对上一次新建的文档进行处理（清理，覆写）
		File temp = new File(TEMP_PATH);
		String cleanDir = getTempPath();
		File clean = new File(cleanDir);
		// Any leftover temp tree is moved to a timestamped name and emptied. If no temp directory
		// exists, the rename fails and deleteDir returns false on the missing path, which has no
		// effect.
		temp.renameTo(clean);
		deleteDir(cleanDir);
		clean.delete();
		
		if (!checkDirectory(filename)) {
			return false;
		}
		
		if (!temp.exists() || !temp.isDirectory()) {
			temp.mkdirs();
		}
		
		if (!ZipOption.unZip(TEMPLATE_FILE, TEMP_PATH)) {
			return false;
		}
		
		mFilename = filename;
		initDocx();
		return true;
	}

	/**
	 * Writes document.xml and the relationships file back into the temp tree, zips the tree to the
	 * filename given to newDocument, then discards the tree the same way newDocument does. Returns
	 * the zip result, or false if any write throws.
	 */
	public boolean saveDocument() {
		try {
			saveXml(tarDoc, DOCUMENT_XML);
			saveXml(docForRel, RELATIONSHIP_FILE);
			boolean retVal = ZipOption.zipFile(TEMP_PATH, mFilename);

			File temp = new File(TEMP_PATH);
			String cleanDir = getTempPath();
			File clean = new File(cleanDir);
			temp.renameTo(clean);
			deleteDir(cleanDir);
			clean.delete();
			return retVal;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}
	
	/**
	 * The millisecond timestamp gives each discarded copy its own name, apart from TEMP_PATH.
	 */
	private String getTempPath() {
		return TEMPLATE_PATH + "temp" + System.currentTimeMillis() + "/";
	}

	public void addText(String text) {
		addText(text, null);
	}
	
	/**
	 * Builds the new paragraph from the text template's paragraph, which is the previous sibling
	 * of that template body's last child. The copy is inserted before the target body's last
	 * child, so it lands after earlier paragraphs and before the element the body ends with. If
	 * either node is missing, nothing is inserted, though textCount has already risen.
	 */
	public void addText(String text, DocxParagraphParam param) {
		text = changeText(text);
		textCount++;
		try {
			Node body = tarDoc.getDocumentElement().getFirstChild();
			Node lastSrcParagraph = srcDocForText.getDocumentElement()
					.getFirstChild().getLastChild().getPreviousSibling();

			if (lastSrcParagraph == null) {
				return;
			}
			//参考模版中的w:p的位置，在此处插入w:p
			Node tmpTarParagraph = body.getLastChild();
			if (tmpTarParagraph == null) {
				return;
			}
			// Only the element's name is copied here; attributes and children come from
			// cloneNodeForText.
			Element tarParagraph = tarDoc.createElement(lastSrcParagraph.getNodeName());
			body.insertBefore(tarParagraph, tmpTarParagraph);
			if (lastSrcParagraph instanceof Element) {
				cloneNodeForText((Element)lastSrcParagraph, tarParagraph, text);
				setParagraphParam(tarParagraph, param);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Besides the character filter, also removes every "]]>" sequence from the result.
	 */
	private String changeText(String text) {
		StringBuffer txt = new StringBuffer("");
		if( !TextUtils.isEmpty(text) ){
			txt = new StringBuffer( text.length() ); 
			for( int i = 0; i < text.length(); i = text.offsetByCodePoints( i, 1 ) ){
				int c = text.codePointAt(i);
				if (  ( c == 0x9 ) ||
						( c == 0xA ) ||
						( c == 0xD ) ||
						( ( c >= 0x20 ) && ( c <= 0xD7FF ) ) ||
						( ( c >= 0xE000 ) && ( c <= 0xFFFD ) ) ||
						( ( c >= 0x10000 ) && ( c <= 0x10FFFF ) ) )
					txt.appendCodePoint( c );
				else
					txt.append( ' ' );
			}
		}
		// The character filter keeps only code points in the XML 1.0 Char ranges and replaces
		// others with a space; text is read by code point, so surrogate pairs match the last
		// range and lone surrogates from 0xD800 to 0xDFFF become spaces. Empty or null text yields "".
		return txt.toString().replaceAll("]]>", "");
	}

	/**
	 * Appends a run to the paragraph just before the body's last child, so the text continues the
	 * most recently added paragraph instead of starting a new one. The run is copied from the
	 * second child of the text template's first paragraph. Unlike addText, the text does not pass
	 * through changeText.
	 */
	public void addTextSameRow(String text) {
		textCount++;
		try {
			Node body = tarDoc.getDocumentElement().getFirstChild();
			// 从body中最后一个段落的位置，推前一个段落的位置，用来在其后添加内容
			Node lastSrcNote = body.getLastChild().getPreviousSibling();
			
			if (lastSrcNote == null) {
				return;
			}
			//参考模版中w:p里的w:r所在位置，在此处添加
			Node run = srcDocForText.getFirstChild().getFirstChild()
					.getFirstChild().getFirstChild().getNextSibling();
			Element newNode = tarDoc.createElement(run.getNodeName());
			lastSrcNote.appendChild(newNode);
			if (run instanceof Element) {
				cloneNodeForText((Element)run, newNode, text);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the picture template's run to the paragraph just before the body's last child, so
	 * the image shares a line with earlier content. It then records the relationship and writes
	 * the PNG under the current imgCount.
	 */
	public void addBitmapSameRow(Bitmap bitmap) {
		imgCount++;
		try {
			// 在原文档文档中找到图片所添加的位置（w:p节点）
			Node body = tarDoc.getDocumentElement().getFirstChild();
			Node lastBodyNote = body.getLastChild().getPreviousSibling();
			
			// 在图片模板中找到需要复制的节点
			Node lastBitmapNote = srcDocForBm.getDocumentElement()
					.getFirstChild().getFirstChild().getLastChild();
			Element newNode = tarDoc.createElement(lastBitmapNote.getNodeName());
			lastBodyNote.appendChild(newNode);
			if (lastBitmapNote instanceof Element) {
				cloneNodeForBitmap((Element)lastBitmapNote, newNode, bitmap);
			}
			// Both calls use the same imgCount as the cloned element, so r:embed, the relationship
			// Id and media/imageN.png all match. For example, the third image gets rId9 and
			// image3.png.
			addRelationship(imgCount);
			outputImage(bitmap, imgCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addBitmapSameRow(String image) {
		// BitmapFactory.decodeFile returns null when the file can't be decoded; the exception this
		// causes is caught and printed inside the Bitmap overload.
		Bitmap bm = BitmapFactory.decodeFile(image);
		addBitmapSameRow(bm);
	}
	
	public void addBitmap(String image) {
		Bitmap bm = BitmapFactory.decodeFile(image);
		addBitmap(bm);
	}

	public void addBitmap(Bitmap bitmap) {
		addBitmap(bitmap, null);
	}
	
	/**
	 * Inserts the picture template's first paragraph as a new body paragraph before the body's
	 * last child, as addText does. It applies the optional alignment and indent, then adds the
	 * relationship and the image file.
	 */
	public void addBitmap(Bitmap bitmap, DocxParagraphParam param) {
		imgCount++;
		try {
			// 在原文档文档中找到图片所添加的位置（w:p节点）
			Node body = tarDoc.getFirstChild().getFirstChild();
			// 在图片模板中找到需要复制的节点
			Node lastBitmapNote = srcDocForBm.getFirstChild().getFirstChild()
					.getFirstChild();
			Element newNode = tarDoc.createElement(lastBitmapNote
					.getNodeName());
			Node tmpNewNoded = body.getLastChild();
			if (tmpNewNoded == null) {
				return;
			}
			body.insertBefore(newNode, tmpNewNoded);
			if (lastBitmapNote instanceof Element) {
				cloneNodeForBitmap((Element)lastBitmapNote, newNode, bitmap);
				setParagraphParam(newNode, param);
			}
			addRelationship(imgCount);
			outputImage(bitmap, imgCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets both counters and parses the four XML parts from the freshly unzipped temp tree. A
	 * failure is only printed, and any field not yet assigned keeps its earlier value.
	 */
	private void initDocx() {
		try {
			imgCount = 0;
			textCount = 0;
			DocumentBuilderFactory docF = DocumentBuilderFactory.newInstance();
			DocumentBuilder docB = docF.newDocumentBuilder();

			srcDocForText = docB.parse(new File(TEMPLATE_TEXT));
			srcDocForBm = docB.parse(new File(TEMPLATE_PIC));
			tarDoc = docB.parse(new File(DOCUMENT_XML));
			docForRel = docB.parse(new File(RELATIONSHIP_FILE));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts a copy of the relationships root's last child just before that child, with
	 * attributes rewritten by cloneNodeForRels. Returns false if anything throws.
	 */
	private boolean addRelationship(int i) {
		try {
			Node relationships = docForRel.getDocumentElement();
			// 在关系文件的最后一个节点前添加新的关系
			Node lastRelationship = relationships.getLastChild();
			Element newNode = docForRel
					.createElement(lastRelationship.getNodeName());
			relationships.insertBefore(newNode, lastRelationship);
			if (lastRelationship instanceof Element) {
				cloneNodeForRels((Element)lastRelationship, newNode, i);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Writes the bitmap to media/image<id>.png in the temp tree. Bitmap.compress ignores the
	 * quality argument for lossless PNG.
	 */
	private void outputImage(Bitmap bitmap, int id) {
	    OutputStream out = null;  
		try {  
		    out = new FileOutputStream(MEDIA_DIR + "image" + id + ".png");  
		    bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);  
		} catch (FileNotFoundException e) {  
		    e.printStackTrace();  
		} finally {  
		    try {
				if (out != null)out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}  
		}
	}

	/**
	 * Cuts the file name off the path to get the parent directory and creates it if missing; for
	 * example, "/sdcard/out/a.docx" gives "/sdcard/out/". Returns false only when mkdirs fails.
	 */
	private boolean checkDirectory(String filename) {
		File file = new File(filename);
		String path = file.getPath();
		String name = file.getName();
		String parent = path.substring(0, (path.length() - name.length()));
		File parentDir = new File(parent);
		if (!parentDir.exists() || !parentDir.isDirectory()) {
			return parentDir.mkdirs();
		}
		return true;
	}

	/**
	 * Keeps only the template attribute names. Id becomes rId(i+6), Target becomes
	 * media/image<i>.png, and every other attribute gets the image relationship type URI. For i =
	 * 2 this gives Id rId8 and Target media/image2.png.
	 */
	private void cloneNodeForRels(Element oldNode, Element newNode, int i) {
		if (oldNode.hasAttributes()) {
			NamedNodeMap nodeMap = oldNode.getAttributes();
			for (int j = 0; j < nodeMap.getLength(); j++) {
				Node node = nodeMap.item(j);
				if ("Id".equals(node.getNodeName())) {
					newNode.setAttribute(node.getNodeName(), "rId" + (i + 6));
				} else if ("Target".equals(node.getNodeName())) {
					newNode.setAttribute(node.getNodeName(), "media/image" + i
							+ ".png");
				} else {
					newNode.setAttribute(node.getNodeName(),
							"http://schemas.openxmlformats.org/officeDocument/2006/relationships/image");
				}
			}
		}
	}

	// 递归复制模板节点，并在w:t节点中填入文字
	private void cloneNodeForText(Element oldNode, Element newNode, String text) {
		// 复制属性
		if (oldNode.hasAttributes()) {
			// w:rsidR values are offset by textCount, so each inserted paragraph gets a different
			// value from the template's.
			NamedNodeMap nodeMap = oldNode.getAttributes();
			for (int i = 0; i < nodeMap.getLength(); i++) {
				Node node = nodeMap.item(i);
				if ("w:rsidR".equals(node.getNodeName())) {
					newNode.setAttribute(node.getNodeName(),
							getHexaForText(node.getNodeValue()));
				} else {
					newNode.setAttribute(node.getNodeName(), node.getNodeValue());
				}
			}
		}
		// 添加子节点
		if (oldNode.hasChildNodes()) {
			NodeList nodeList = oldNode.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				// Text nodes, such as whitespace between template elements, are not copied; w:t
				// content comes from the text argument instead.
				if (node instanceof Text)
					continue;
				// 创建节点
				Element e = newNode.getOwnerDocument().createElement(
						node.getNodeName());
				if ("w:t".equals(e.getNodeName())) {
					e.setTextContent(text);
				}
				newNode.appendChild(e);
				if (oldNode instanceof Element) {
					cloneNodeForText((Element)nodeList.item(i),
							e, text);
				}
			}
		}
	}

	/**
	 * Recursively rebuilds the picture template under newNode, choosing each attribute's value by
	 * the name of the element being copied. Size elements get cx and cy from the bitmap's pixel
	 * size, the drawing and picture properties get ids and names based on imgCount, and a:blip
	 * points to rId(imgCount+6).
	 */
	private void cloneNodeForBitmap(Element oldNode, Element newNode,Bitmap bitmap) {

		int width = 0;
		int height = 0;
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		// Size is the pixel size times a density-dependent factor. A 200 x 100 bitmap gives cx
		// 686600 and cy 343300 at DENSITY_XHIGH, and 1370000 and 685000 otherwise.
		if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
			// 根据屏幕密度按比例设置插入图片的大小
			height = bitmap.getHeight() * 3433;
			width = bitmap.getWidth() * 3433;
		}else{
			height = bitmap.getHeight() * 6850;
			width = bitmap.getWidth() * 6850;
		}
		// 复制属性
		if (oldNode.hasAttributes()) {
			NamedNodeMap nodeMap = oldNode.getAttributes();
			for (int i = 0; i < nodeMap.getLength(); i++) {
				Node node = nodeMap.item(i);
				String nodeName = node.getNodeName();
				String nodeParentName = oldNode.getNodeName();

				if ("w:rsidR".equals(nodeName)) {
					newNode.setAttribute(nodeName, getHexaForBitmap(node
							.getNodeValue()));
				} else if ("wp:extent".equals(nodeParentName)) {
					newNode.setAttribute("cx", String.valueOf(width));
					newNode.setAttribute("cy", String.valueOf(height));
				} else if ("wp:docPr".equals(nodeParentName)) {
					newNode.setAttribute("id", String.valueOf(imgCount));
					newNode.setAttribute("name", "image"
							+ String.valueOf(imgCount));
				} else if ("pic:cNvPr".equals(nodeParentName)) {
					newNode.setAttribute("id", String.valueOf(imgCount));
					newNode.setAttribute("name", "image"
							+ String.valueOf(imgCount) + ".png");
				} else if ("a:blip".equals(nodeParentName)) {
					newNode.setAttribute("r:embed", "rId" + (imgCount + 6));
				} else if ("a:ext".equals(nodeParentName) && "cy".equals(nodeName)) {
					newNode.setAttribute("cx", String.valueOf(width));
					newNode.setAttribute("cy", String.valueOf(height));
				} else {
					newNode.setAttribute(nodeName, node.getNodeValue());
				}
			}
		}
		// 添加子节点
		if (oldNode.hasChildNodes()) {
			NodeList nodeList = oldNode.getChildNodes();
			for (int j = 0; j < nodeList.getLength(); j++) {
				Node node = nodeList.item(j);
				// 创建节点
				Element e = newNode.getOwnerDocument().createElement(
						node.getNodeName());
				newNode.appendChild(e);
				if (oldNode instanceof Element) {
					cloneNodeForBitmap((Element)nodeList.item(j),
							e, bitmap);
				}
			}
		}
	}

	/**
	 * Serializes the whole DOM tree to the file as standalone UTF-8 XML 1.0, overwriting the file.
	 * The stream is closed even when the transform fails, and the failure is rethrown to
	 * saveDocument.
	 */
	private void saveXml(Document doc, String filename) throws Exception {  
	    try {  
	        TransformerFactory factory = TransformerFactory.newInstance();  
	        Transformer transformer = factory.newTransformer();  
	  
	        Properties properties = transformer.getOutputProperties();  
	        properties.setProperty(OutputKeys.ENCODING, "utf-8");  
	        properties.setProperty(OutputKeys.METHOD, "xml");  
	        properties.setProperty(OutputKeys.VERSION, "1.0");  
	        properties.setProperty(OutputKeys.STANDALONE, "yes");  
	        transformer.setOutputProperties(properties);  
	  
	        DOMSource dom = new DOMSource(doc);  
	        FileOutputStream out = null;  
	        try {  
	            out = new FileOutputStream(filename);  
	            StreamResult xml = new StreamResult(out);  
	            transformer.transform(dom, xml);  
	        } catch (Exception ioe) {  
	            throw ioe;  
	        } finally {  
	        	try {
		            if (out != null) {  
		                out.close();  
		            }
				} catch (IOException e) {
				}
	        }  
	    } catch (Exception e) {  
	        throw e;  
	    }
	}

	/**
	 * Empties the directory recursively but leaves the directory itself, which callers delete
	 * separately. Returns false only when the path is not a directory.
	 */
	private boolean deleteDir(String path) {
		boolean ret = true;
		File delDir = new File(path);
		if (delDir.isDirectory()) {
			File[] files = delDir.listFiles();
			for (int i =0;i < files.length;i++) {
				if (files[i].isDirectory()) {
					deleteDir(files[i].getAbsolutePath());
					files[i].delete();
				} else {
					files[i].delete();
				}
			}
		} else {
			ret = false;
		}
		return ret;
    }
    
	/**
	 * Parses the template's rsid as hex, adds imgCount and prefixes "00". For example, "00A1B2C3"
	 * with imgCount 2 gives "00a1b2c5", since toHexString drops leading zeros and prints
	 * lowercase.
	 */
	private String getHexaForBitmap(String str) {
		int rsid = Integer.parseInt(str, 16);
		rsid = rsid + imgCount;
		return "00" + Integer.toHexString(rsid);
	}

	/**
	 * Works like getHexaForBitmap but is offset by textCount, so text and image values step away
	 * from the template's value separately.
	 */
	private String getHexaForText(String str) {
		int rsid = Integer.parseInt(str, 16);
		rsid = rsid + textCount;
		return "00" + Integer.toHexString(rsid);
	}

	/**
	 * Does nothing for a null param or a node that is not w:p. Otherwise it finds w:pPr, or
	 * creates it as the paragraph's first child ahead of the runs, then applies alignment and
	 * indent.
	 */
	private void setParagraphParam(Node paragraph, DocxParagraphParam param) {
		if (param == null) {
			return;
		}
		
		if (!"w:p".equals(paragraph.getNodeName())) {
			return;
		}
		
		Alignment a = param.getAlignment();
		boolean indent = param.isIndent();
		Node pPr = getChildNode(paragraph, "w:pPr");
		if (pPr == null) {
			pPr = paragraph.getOwnerDocument().createElement("w:pPr");
			NodeList children = paragraph.getChildNodes();
			if (children.getLength() > 0) {
				paragraph.insertBefore(pPr, children.item(0));
			} else {
				paragraph.appendChild(pPr);
			}
		}
		
		setAlignment(pPr, a);
		setIndent(pPr, indent);
	}
	
	/**
	 * A null alignment leaves w:jc untouched. Left, center and right set w:val, and any other
	 * value removes w:val from the found or newly added w:jc.
	 */
	private void setAlignment(Node pPr, Alignment a) {
		if (a == null) {
			return;
		}
		
		if (!"w:pPr".equals(pPr.getNodeName())) {
			return;
		}
		
		Node jc = getChildNode(pPr, "w:jc");
		if (jc == null) {
			jc = pPr.getOwnerDocument().createElement("w:jc");
			pPr.appendChild(jc);
		}

		switch (a) {
		case ALIGN_LEFT:
			((Element)jc).setAttribute("w:val", "left");
			break;
		case ALIGN_CENTER:
			((Element)jc).setAttribute("w:val", "center");
			break;
		case ALIGN_RIGHT:
			((Element)jc).setAttribute("w:val", "right");
			break;
		default:
			((Element)jc).removeAttribute("w:val");
			break;
		}
	}
	
	/**
	 * Only ever adds indentation. false leaves any existing w:ind as it is; true sets w:firstLine
	 * on a found or new w:ind and keeps its other attributes.
	 */
	private void setIndent(Node pPr, boolean indent) {
		if (!indent) {
			return;
		}
		
		if (!"w:pPr".equals(pPr.getNodeName())) {
			return;
		}
		
		Node ind = getChildNode(pPr, "w:ind");
		if (ind == null) {
			ind = pPr.getOwnerDocument().createElement("w:ind");
			pPr.appendChild(ind);
		}

		((Element)ind).setAttribute("w:firstLine", "420");
	}
	
	/**
	 * Returns the first direct child whose name matches exactly, or null; deeper descendants are
	 * not searched.
	 */
	private Node getChildNode(Node node, String name) {
		NodeList nl = node.getChildNodes();
		int l = nl.getLength();
		for (int i = 0; i < l; i++) {
			Node n = nl.item(i);
			if (n != null) {
				if (n.getNodeName().equals(name)) {
					return n;
				}
			}
		}
		
		return null;
	}

}
