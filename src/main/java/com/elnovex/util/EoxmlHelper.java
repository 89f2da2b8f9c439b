/*
 * Static helpers for the same archive format: integrity and password checks on a saved file, file
 * copy and move, entry copying between a ZipReader and a ZipWriter, metadata copying, XML property
 * entries and Android temp paths. checkFile tries the cheap trailer check first and only falls
 * back to reading every entry with the password. move and write share one loop that skips
 * document.xml and deleted names. translate and Eoxml.close pair that loop with moveDocument, so
 * metadata reaches the writer before the entries.
 */
package com.elnovex.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;

import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlUtils;
import com.elnovex.util.eoxml.EoxmlWriter;
import com.elnovex.util.zip.ZipEntry;
import com.elnovex.util.zip.ZipFactory;
import com.elnovex.util.zip.ZipReader;
import com.elnovex.util.zip.ZipWriter;
import com.elnovex.utils.latest.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;
import java.util.zip.CRC32;

public class EoxmlHelper {
    /**
     * Starting size of the single buffer used for all entries in move and write; it only ever
     * grows.
     */
    private static final int LARGE_BUFFER_SIZE = 1024*1024;
    private static final int BUFFER_SIZE = 2048;
    

    /**
     * Reads four bytes as a little-endian int. For bytes 0x01, 0x02, 0x00, 0x00 at off, the result
     * is 0x0201, which is 513. The & 255 masks stop negative bytes from sign-extending into the
     * higher bits. off + 3 must lie inside bs.
     */
    public static int byte2Int(byte[] bs,int off)
    {
        return (bs[off] & 255)
        | ((bs[off+1] & 255) << 8)
        | ((bs[off+2] & 255) << 16)
        | ((bs[off+3] & 255) << 24);   
    }
    
    public static boolean checkFile(File file,String password)
    { 
        // A passing trailer check returns true without opening the archive. Otherwise the result
        // is whether every entry can be read with the password.
        return checkWriteCompleted(file,password)?true:checkPassword(file,password);
    }
    
    public static boolean checkFile(String path,String password)
    { 
        return checkFile(new File(path),password);
    }
    
    /**
     * Validates by reading every entry in full with the password set. Any exception during open,
     * setPassword or a read yields false, so a damaged archive and a wrong password both give
     * false. The reader is closed in finally, and an error while closing is only printed.
     */
    public static boolean  checkPassword(File file, String password){
        ZipReader zip = null;
        try
        {
            zip = EoxmlFactory.getReader(file);
            zip.setPassword(password);
            Enumeration<? extends ZipEntry> e = zip.entries();
            ZipEntry zipEntry;
            while(e.hasMoreElements())
            {
                zipEntry = e.nextElement();
                zip.read(zipEntry.getName());
            }
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            try
            {
                if(zip!=null)zip.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
       
    }
    
    public static boolean checkPassword(String path,String password){
        return checkPassword(new File(path),password);
    }
    
    @Deprecated
    public static boolean validate(File file,String password)
    {
        return checkPassword(file,password);
    }
    /**
     * Checks a 20-byte trailer at the end of the file. Its first seven bytes must match a fixed
     * signature, with byte 7 ignored. Bytes 8 to 11 must equal the whole file length. Bytes 12 to
     * 15 or bytes 16 to 19 must equal the CRC32 of everything before the trailer. Files of 280
     * bytes or fewer are rejected unread, and any exception, including a missing file, gives
     * false.
     */
    public static boolean checkWriteCompleted(File readFrom,String password){
        RandomAccessFile raf = null;
        
        try
        {
            raf = new RandomAccessFile(readFrom, "r");
        
            int fileLength = (int)raf.length();
            
            if(fileLength<=280)return false;
            
            byte []buffer = new byte[BUFFER_SIZE];
            raf.seek(fileLength-20);
            raf.read(buffer,0,20);
            // fileLength-20+20 is simply fileLength, so for a 10,000-byte file the stored length
            // must be 10000.
            if(  buffer[0]==18&&buffer[1]==0&&buffer[2]==69&&buffer[3]==82&&buffer[4]==69&&buffer[5]==66&&buffer[6]==0&&
                    (byte2Int(buffer,8)==(fileLength-20+20))){

            }
            else return false;
            // left starts at the trailer offset, so the checksum covers every byte before the
            // trailer. Each read asks for at most BUFFER_SIZE bytes or whatever remains.
            int left = fileLength-20;
            int value = byte2Int(buffer,12);
            int value2 = byte2Int(buffer,16);
            raf.seek(0);
            CRC32 crc = new CRC32();
            int read;
            while(left>0&&((read = raf.read(buffer,0,left>BUFFER_SIZE?BUFFER_SIZE:left))!=-1))
            {
                left-=read;
                crc.update(buffer,0,read);
            }
            // CRC32.getValue gives an unsigned 32-bit value in a long. The cast keeps the same low
            // 32 bits that byte2Int assembles, so checksums at or above 2^31 still compare equal.
            int crcToBeChecked = (int)crc.getValue();
            if(crcToBeChecked!=value&&crcToBeChecked!=value2)
                return false;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            if(raf!=null)
                try
                {
                    raf.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                } 
        }
        return true;
    }
    
    /**
     * Overwrites dest. Returns false if either file cannot be opened or any read or write fails;
     * close errors are printed and do not change the result.
     */
    public static boolean copyFile(File src,File dest) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try
        {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            int read;
            byte[] buffer = new byte[BUFFER_SIZE];
            while((read = in.read(buffer))!=-1)
            {
                out.write(buffer, 0, read);
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            if(in!=null)
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    
                }
            if(out!=null)
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
        }
        return true;
    }
    
    /**
     * Tries a rename first. When that fails, for example across file systems, it copies and then
     * deletes the source, returning true once the copy succeeded.
     */
    public static boolean  moveFile(File src,File dest){
        if(src.renameTo(dest))return true;
        if(copyFile(src, dest))
        {
            src.delete();
            return true;
        }
        Log.d("EoxmlHelper", "move file error from:"+src.getName()+" : to :"+dest.getName());
        return false;
    }
    
    /**
     * Copies entries through out.move, skipping names in deletedEntries and the entry returned for
     * document.xml. That comparison is by reference, so it needs entries and getEntry to yield the
     * same ZipEntry object; with no such entry, documentEntry is null and nothing is skipped for
     * it. The reused buffer grows to the larger of an entry's compressed and uncompressed size.
     * For example, an entry of 3 MiB compressed and 5 MiB uncompressed takes it from 1,048,576 to
     * 5,242,880 bytes, for that entry and all later ones.
     */
    public static void move(ZipReader in,ZipWriter out,Vector<String> deletedEntries) throws IOException{
        byte[] buffer = new byte[LARGE_BUFFER_SIZE];
        final Enumeration<? extends ZipEntry> entries=in.entries();
        final ZipEntry documentEntry =in.getEntry("document.xml");
        while(entries.hasMoreElements())
        {
            final ZipEntry zipEntry = entries.nextElement();
            if((deletedEntries!=null&&deletedEntries.contains(zipEntry.getName())))
                continue;
            if(zipEntry == documentEntry)continue;
            long size = zipEntry.getCompressedSize();
            if(size < zipEntry.getSize())
            {
                size = zipEntry.getSize();
            }
            if(size>buffer.length)
            {
                // A Java array cannot exceed Integer.MAX_VALUE, so one such entry stops the whole
                // copy with an IOException.
                if(size>Integer.MAX_VALUE)
                    throw new IOException("entry too large: "+zipEntry.getName());
                buffer = new byte[(int)size];
            }
            out.move(in, zipEntry, buffer);
            
        }
    }
    
    /**
     * Same loop and buffer rules as move, but each entry goes through out.write instead of
     * out.move; translate uses this version.
     */
    public static void write(ZipReader in,ZipWriter out,Vector<String> deletedEntries) throws IOException{
        byte[] buffer = new byte[LARGE_BUFFER_SIZE];
        final Enumeration<? extends ZipEntry> entries=in.entries();
        final ZipEntry documentEntry =in.getEntry("document.xml");
        while(entries.hasMoreElements())
        {
            final ZipEntry zipEntry = entries.nextElement();
            if((deletedEntries!=null&&deletedEntries.contains(zipEntry.getName())))
                continue;
            if(zipEntry == documentEntry)continue;
            long size = zipEntry.getCompressedSize();
            if(size < zipEntry.getSize())
            {
                size = zipEntry.getSize();
            }
            if(size>buffer.length)
            {
                if(size>Integer.MAX_VALUE)
                    throw new IOException("entry too large: "+zipEntry.getName());
                buffer = new byte[(int)size];
            }
            out.write(in, zipEntry, buffer);
            
        }
    }
    
    /**
     * Unlike Eoxml.read, this passes the bytes from in.read to EoxmlUtils.fromXml even when they
     * are null.
     */
    public static Map<String ,String> read(EoxmlReader in,String name,Map<String,String> reuse)throws IOException{
        return EoxmlUtils.fromXml(in.read(name),reuse);
    }
    
    public static ContentValues read(EoxmlReader in,String name,ContentValues reuse)throws IOException{
        return  EoxmlUtils.fromXml(in.read(name),reuse);
    }
    
    /**
     * Puts the writer's namespace into the caller's ContentValues under ConfigProperties before
     * writing, the same as Eoxml.write.
     */
    public static void write(EoxmlWriter out,String name,ContentValues cv) throws IOException{
        cv.put("ConfigProperties", out.getNameSpace());
        out.write(name, EoxmlUtils.toXml("ConfigProperties", cv));
    }
    
    public static void write(EoxmlWriter out,String name,Map<String,String> map) throws IOException{
        map.put("ConfigProperties", out.getNameSpace());
        out.write(name, EoxmlUtils.toXml("ConfigProperties", map));
    }

    // Intentionally does nothing.
    public static void write(ZipWriter out,String name,String value) throws IOException{
    }

    /**
     * Throws when the reader has no document info. Title, Author and AppVersion are copied only
     * when present, so missing ones leave the writer's values untouched, while both dates are
     * always copied. EoxmlUtils splits the DocumentProperties value into the format name and
     * version set on the writer.
     */
    public static void moveDocument(EoxmlReader in,EoxmlWriter out) throws IOException{
        
        final Map<String, String> documentInfo = in.getDocumentInfo();
        if(documentInfo==null)
        {
            throw new IOException("document.xml read error");
        }
        if(documentInfo.get("Title")!=null)
            out.setTitle(documentInfo.get("Title"));
        if(documentInfo.get("Author")!=null)
            out.setAuthor(documentInfo.get("Author"));
        if(documentInfo.get("AppVersion")!=null)
            out.setAppVersion(documentInfo.get("AppVersion"));
        out.setDateCreated(in.getDateCreated());
        out.setDateModified(in.getDateModified());
        String documentVersion = documentInfo.get("DocumentProperties");
        out.setFormatName(EoxmlUtils.getFormatName(documentVersion));
        out.setVersion(EoxmlUtils.getVersion(documentVersion));
    }

    
    /**
     * Metadata goes first, then write copies every entry except document.xml. Neither side is
     * closed here.
     */
    public static void translate(EoxmlReader in,EoxmlWriter out) throws IOException
    {
        moveDocument(in, out);
        write(in, out, null);
    }
    

    /**
     * Opens validateFile with reader mode 1 from ZipFactory and copies its entries into
     * restoreFile through move, with the password set on both sides. document.xml is skipped, as
     * in move. Returns true only when every entry was copied. The finally block still closes both
     * sides afterwards, and close failures are only printed.
     */
    public static boolean recoverZIP(File validateFile,File restoreFile,String password){
        ZipWriter zipWriter = null;
        ZipReader zipReader = null;
        try
        {
            zipWriter = ZipFactory.getWriter(restoreFile);
            zipReader = ZipFactory.getReader(validateFile,1);
            zipReader.setPassword(password);
            zipWriter.setPassword(password);
            move(zipReader,zipWriter,null);
            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(zipReader!=null)zipReader.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                if(zipWriter!=null)zipWriter.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Any failure, including a file that cannot be opened, is reported as not encrypted.
     */
    public static   boolean isEncrypt(String path)
    {
        boolean flag = false;
        try{
            ZipReader reader = EoxmlFactory.getReader(path);
            flag = reader.isEncrypt();
            reader.close();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return flag;
    }

    
    
    /**
     * Returns null when the package manager cannot find this package.
     */
    public static String getAppVersionName(Context context){
        String version = null;
        try
        {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return version;
    }
    
    /**
     * Prefers the external cache directory and falls back to the internal one when
     * getExternalCacheDir returns null, for example when shared storage is not mounted.
     */
    public static String getTempPath(Context context){
        if(context==null)
            throw new IllegalArgumentException("context = null");
        File file = context.getExternalCacheDir();
        if(file==null)
            file = context.getCacheDir();
        return file.getAbsolutePath();
    }
    
    /**
     * Keeps only the last path segment, so "a/b/c.eox" becomes "c.eox" under the temp path.
     * String.split drops trailing empty strings, so "dir/" yields "dir". A null fileName throws
     * NullPointerException before context is checked.
     */
    public static String getTempFile(Context context,String fileName){
        if(fileName.contains("/"))
        {
            String[] name = fileName.split("/");
            fileName = name[name.length-1];
        }
        return getTempPath(context)+"/"+fileName;
        
    }
}
