/*
 * Wraps an optional EoxmlReader and an optional EoxmlWriter behind one object that implements both
 * interfaces. Each read call goes to the reader and each write call goes to the writer, after a
 * check that the side exists. Callers write new entries and mark old ones for deletion while the
 * file is open, but nothing is carried over from the reader until close. At close, when both sides
 * exist, document metadata and every entry not marked deleted are copied across and both sides are
 * closed. A nonzero action then copies or moves the source file over the file that was read.
 */
package com.elnovex.util;

import android.content.ContentValues;

import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlUtils;
import com.elnovex.util.eoxml.EoxmlWriter;
import com.elnovex.util.zip.ZipEntry;
import com.elnovex.util.zip.ZipReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

public class Eoxml implements EoxmlReader ,EoxmlWriter{
    /**
     * Action codes for the four-argument constructor, checked in close. RECOVER is 1 and
     * RECOVER_DELETE is 2. Any other positive value makes close throw, and zero or a negative
     * value skips that step.
     */
    public static final int RECOVER = 1;
    public static final int RECOVER_DELETE = RECOVER + 1;
    
    private final String sourcePath;
    private final EoxmlReader reader;
    private final EoxmlWriter writer;
    /**
     * Names queued by deleteEntry. They are only consulted in close, where matching reader entries
     * are left out of the copy.
     */
    private final Vector<String> deletedEntries = new Vector<String>();
    
    private final int action;
    
    /**
     * Either side may be absent. A null readPath gives no reader, and the writer is built only
     * when both sourcePath and writePath are given; otherwise sourcePath is kept as null too.
     * Action is always 0 here, so close never copies or moves files for objects built this way.
     */
    public Eoxml(String readPath, String writePath, String sourcePath) throws IOException{
        action =0;
        if(readPath != null)
        {
            reader = EoxmlFactory.getReader(readPath);
        }
        else reader = null;
        if(sourcePath != null && writePath != null)
        {
            this.sourcePath = sourcePath;
            writer = EoxmlFactory.getWriter(sourcePath, writePath);
        }
        else 
        {
            writer = null;
            this.sourcePath = null;
        }
    }
    
    /**
     * Same as the path constructor, but the reader is opened from a File; action is likewise fixed
     * at 0.
     */
    public Eoxml(File readFile, String writePath, String sourcePath) throws IOException{
        action =0;
        if(readFile != null)
        {
            reader = EoxmlFactory.getReader(readFile);
        }
        else reader = null;
        if(sourcePath != null && writePath != null)
        {
            this.sourcePath = sourcePath;
            writer = EoxmlFactory.getWriter(sourcePath, writePath);
        }
        else 
        {
            writer = null;
            this.sourcePath = null;
        }
       
    }
    /**
     * The only constructor that sets an action. It requires all three paths, so close has a reader
     * name and a sourcePath whenever it runs the action step.
     */
    public Eoxml(String readPath, String writePath, String sourcePath,int action) throws IOException {
        if(readPath == null || writePath == null || sourcePath==null)
            throw new IllegalArgumentException("arg has null");
        this.action = action;
        this.sourcePath = sourcePath;
        reader = EoxmlFactory.getReader(readPath);
        writer = EoxmlFactory.getWriter(sourcePath, writePath);
    }
    
    /**
     * Read-side methods call this first, so reading through a write-only instance fails with
     * IllegalStateException rather than a NullPointerException.
     */
    private void checkReader() {
        if(reader==null)
            throw new IllegalStateException("reader = null");
    }

    private void checkWriter() {
        if(writer==null)
            throw new IllegalStateException("writer = null");
    }

    @Override
    public void close() throws IOException {
        String writePath = null;
        if(reader!=null &&writer!= null)
        {
            writePath = reader.getName();
            // moveDocument copies title, author, app version, dates, format name and version. move
            // then copies every entry except document.xml and the names in deletedEntries.
            EoxmlHelper.moveDocument(reader, writer);            EoxmlHelper.move(reader, writer, deletedEntries);
        }

        if(reader!=null)
        {
            reader.close();
        }
        
        if(writer!=null)
        {
            writer.close();
        }
        // A negative action skips this block. A positive value other than RECOVER or
        // RECOVER_DELETE reaches the default branch and throws after both sides are already
        // closed.
        if(action>0)
        {
            switch(action)
            {
            case RECOVER:
                if(!EoxmlHelper.copyFile(new File(sourcePath), new File(writePath)))
                    throw new IOException("copy file error from:"+sourcePath+" : to :"+writePath);
                break;
            case RECOVER_DELETE:
                if(!EoxmlHelper.moveFile(new File(sourcePath), new File(writePath)))
                    throw new IOException("move file error from:"+sourcePath+" : to :"+writePath);
                    break;
            default:
                throw new IOException("not support action");
            }
        }
    }

    @Override
    public void closeEntry() throws IOException {
        checkWriter();
        writer.closeEntry();
    }

    /**
     * Returns false without recording anything when there is no writer. Vector.add always returns
     * true, so a name queued twice is stored twice and still reports true.
     */
    public boolean deleteEntry(String name){
        if(writer==null)return false;
        return deletedEntries.add(name);
    }

    @Override
    public Enumeration<? extends ZipEntry> entries() {
        checkReader();
        return reader.entries();
    }
    
    @Override
    public Date getDateCreated() {
        checkReader();
        return reader.getDateCreated();
    }

    @Override
    public Date getDateModified() {
        checkReader();
        return reader.getDateModified();
    }

    @Override
    public Map<String, String> getDocumentInfo() {
        checkReader();
        return reader.getDocumentInfo();
    }

    @Override
    public String getDoucmentValue(String key) {
        checkReader();
        return reader.getDoucmentValue(key);
    }

    @Override
    public ZipEntry getEntry(String entryName) {
        checkReader();
        return reader.getEntry(entryName);
    }

    @Override
    public InputStream getInputStream(ZipEntry entry) throws IOException {
        checkReader();
        return reader.getInputStream(entry);
    }

    @Override
    public InputStream getInputStream(ZipEntry entry, File newTmpFile) throws IOException {
        return null;
    }

    @Override
    public String getName() {
        checkReader();
        return reader.getName();
    }

    @Override
    public String getNameSpace() {
        checkWriter();
        return writer.getNameSpace();
    }

    /**
     * Returns null when no reader was opened. getWriter likewise returns null when writePath or
     * sourcePath was missing.
     */
    public final EoxmlReader getReader() {
        return reader;
    }

    @Override
    public float getVersion() {
        checkReader();
        return reader.getVersion();
    }

    public final EoxmlWriter getWriter() {
        return writer;
    }

    @Override
    public boolean isEncrypt() {
        checkReader();
        return reader.isEncrypt();
    }

    @Override
    public boolean move(ZipReader in, ZipEntry srcEntry, byte[] buffer)
    		throws IOException {
    	checkWriter();
    	return writer.move(in, srcEntry, buffer);
    } 

	@Override
    public void putNextEntry(ZipEntry zipEntry) throws IOException {
        checkWriter();
        writer.putNextEntry(zipEntry);
    }

    @Override
    public byte[] read(String entryName) throws IOException {
        checkReader();
        return reader.read(entryName);
    }
    @Override
    public void setDateModified(Date dateModified) {
        checkWriter();
        writer.setDateModified(dateModified);
    }

    @Override
    public void setFormatName(String formatName) {
        checkWriter();
        writer.setFormatName(formatName);
    }

    @Override
    public void setLevel(int level) {
        checkWriter();
        writer.setLevel(level);
    }

    @Override
    public void setMethod(int method) {
        checkWriter();
        writer.setMethod(method);
    }

    /**
     * Unlike the other setters, this never throws. It applies the password to whichever sides
     * exist and does nothing when neither does.
     */
    @Override
    public void setPassword(String password) {
        if(reader!=null)reader.setPassword(password);
        if(writer!=null)writer.setPassword(password);
    }
    
    @Override
    public void setTitle(String title) {
        checkWriter();
        writer.setTitle(title);
    }
    
    @Override
    public void setAuthor(String author) {
        checkWriter();
        writer.setAuthor(author);
    }
    
    @Override
    public void setAppVersion(String appVersion) {
        checkWriter();
        writer.setAppVersion(appVersion);
    }
    
    @Override
    public void setVersion(String version){
        checkWriter();
        writer.setVersion(version);
    }

    @Override
    public void setDateCreated(Date dateCreated) {
        checkWriter();
        writer.setDateCreated(dateCreated);
    }

    @Override
    public int size() {
        checkReader();
        return reader.size();
    }

    @Override
    public void write(byte[] b) throws IOException {
        checkWriter();
        writer.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        checkWriter();
        writer.write(b, off, len);
    }
    
    @Override
    public void setComment(String comment){
    	checkWriter();
        writer.setComment(comment);
    }


    
    /**
     * Returns null when the reader yields no bytes for the entry. Otherwise the bytes are parsed
     * as XML by EoxmlUtils.fromXml, which is given reuse to fill.
     */
    public ContentValues read(String entryName, ContentValues reuse) throws IOException{
        checkReader();
        byte[] key = reader.read(entryName);
        if(key==null)return null;
        return EoxmlUtils.fromXml(key,reuse);
    }

    @Override
    public void write(String entryName, byte[] buffer) throws IOException {
        checkWriter();
        writer.write(entryName, buffer);
    }

    /**
     * Map counterpart of the ContentValues read, with the same null result when the entry has no
     * data.
     */
    public Map<String,String> read(String entryName,Map<String,String> reuse) throws IOException{
        checkReader();
        byte[] key = reader.read(entryName);
        if(key==null)return null;
        return EoxmlUtils.fromXml(key,reuse);
    }

    @Override
    public void write(String entryName, byte[] b, int off, int len) throws IOException {
        checkWriter();
        writer.write(entryName, b, off, len);
    }
    
    /**
     * Puts a ConfigProperties key holding the writer's namespace into the caller's ContentValues,
     * so the caller's object keeps that key afterwards. The XML is then written under entryName
     * with ConfigProperties as its root name. The put comes after checkWriter, so a missing writer
     * leaves cv unchanged.
     */
    public void write(String entryName,ContentValues cv) throws IOException{
        checkWriter();
        cv.put("ConfigProperties", writer.getNameSpace());
        write(entryName,EoxmlUtils.toXml("ConfigProperties", cv));
    }
    
    /**
     * The namespace goes into the caller's map, so an unmodifiable map throws here before anything
     * is written.
     */
    public void write(String entryName,Map<String,String> map) throws IOException{
        checkWriter();
        map.put("ConfigProperties", writer.getNameSpace());
        write(entryName,EoxmlUtils.toXml("ConfigProperties", map));
    }

    @Override
    public void write(String entryName, File file) throws IOException {
        checkWriter();
        writer.write(entryName, file);
    }

    @Override
    public byte[] read(String entryName, File tmpFile) throws IOException {
        return new byte[0];
    }

    @Override
    public boolean write(ZipReader in, ZipEntry srcEntry, byte[] buffer)
            throws IOException {
        checkWriter();
        return writer.write(in, srcEntry, buffer);
    }
}
