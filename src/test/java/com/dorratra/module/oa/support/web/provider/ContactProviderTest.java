/*
 * Checks ContactProvider against an in-memory contacts provider registered under the contacts
 * authority. Raw contacts there are only counted, and data rows are kept as value copies filtered
 * by raw contact id. One test writes a server contact to the phone and reads back its name,
 * company and comma-joined numbers. Another checks that the no-replace sync leaves both sides'
 * counts as they were. The last posts a form to a local HttpServer that answers depending on the
 * multipart field name it finds.
 */
package com.dorratra.module.oa.support.web.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dorratra.module.oa.official.SignedInServer;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The contact provider puts a server contact, given only some of its fields, into the
 * phone's contacts (server copy wins), and reads it back from there.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactProviderTest {

    /** The phone's contacts for this test: raw contacts and their data rows, in memory. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Data rows are kept in insertion order, each copied from the caller's values; a row's id
         * is its position counted from 1.
         */
        final List<ContentValues> rows = new ArrayList<ContentValues>();
        /**
         * Count of raw contacts inserted; their ids run from 1 up to this value.
         */
        long raws;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A raw contact insert stores nothing except the next id, e.g. the first one returns
            // .../raw_contacts/1.
            if (uri.getPath().startsWith("/raw_contacts")) return ContentUris.withAppendedId(uri, ++raws);
            rows.add(new ContentValues(values));
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().startsWith("/raw_contacts")) {
                MatrixCursor c = new MatrixCursor(new String[] {"_id"});
                // Returns one row for each raw contact id handed out so far.
                for (long id = 1; id <= raws; id++) c.addRow(new Object[] {id});
                return c;
            }
            String[] columns = {Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA4};
            MatrixCursor c = new MatrixCursor(columns);
            for (ContentValues v : rows) {
                // Matches only a selection written exactly as raw_contact_id=N without args, e.g.
                // "raw_contact_id=1"; any other form matches no row, and a null selection throws.
                if (!selection.equals(Data.RAW_CONTACT_ID + "=" + v.getAsLong(Data.RAW_CONTACT_ID))) continue;
                Object[] row = new Object[columns.length];
                // A column that the stored row never had comes back as null.
                for (int i = 0; i < columns.length; i++) row[i] = v.get(columns[i]);
                c.addRow(row);
            }
            return c;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing, so rows only accumulate within a test.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @After
    public void clearPicasso() throws Exception {
        SignedInServer.clearPicasso();
    }

    @Test
    public void serverContactIsPutOnThePhone() {
        // Registers the in-memory provider under ContactsContract.AUTHORITY, so ContactProvider's
        // reads and writes on contacts URIs reach it.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        ContactProvider provider = new ContactProvider(new Handler(Looper.getMainLooper()), RuntimeEnvironment.getApplication());
        Person online = new Person();
        online.setName("陈先生");
        online.setCompany("供应商");
        online.setHandset("13900000001,13900000002");

        // The phone side is empty here, so the one server contact must be added; singletonList is
        // wrapped because that list cannot be changed.
        provider.synchronContactForLocal(new ArrayList<Person>(Collections.singletonList(online)), provider.getPeople());

        List<Person> phone = provider.getPeople();
        assertEquals(1, phone.size());
        assertEquals("陈先生", phone.get(0).getName());
        assertEquals("供应商", phone.get(0).getCompany());
        // Both numbers come back in one comma-joined string, as they were given.
        assertEquals("13900000001,13900000002", phone.get(0).getHandset());
    }

    /** Two server contacts share the name of one on the phone: adding only what each side lacks adds neither to the phone. */
    @Test
    public void aNameBothSidesHaveIsNotAddedAgain() {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        ContactProvider provider = new ContactProvider(new Handler(Looper.getMainLooper()), RuntimeEnvironment.getApplication());
        Person local = new Person();
        local.setName("陈先生");
        provider.insertPerson(local);
        List<Person> online = new ArrayList<Person>();
        for (String company : new String[] {"供应商", "总公司"}) {
            Person person = new Person();
            person.setName("陈先生");
            person.setCompany(company);
            online.add(person);
        }

        // The phone list goes first and the server list second; afterwards the phone still has one
        // contact and the server list still holds both.
        provider.synchronContactNoReplace(provider.getPeople(), online);

        assertEquals(1, provider.getPeople().size());
        assertEquals(2, online.size());
    }

    @Test
    public void postAnswersWithTheServersReply() throws Exception {
        // Port 0 lets the system choose a free loopback port, which is read back to build the URL
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mobileoa/contacts.aspx", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The reply depends on a name="onlinePeople" header in the request body, so post must
            // send the map as a multipart form with that field name.
            byte[] body = (form.contains("name=\"onlinePeople\"") ? "saved" : "no contacts").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        try {
            ContactProvider provider = new ContactProvider(new Handler(Looper.getMainLooper()), RuntimeEnvironment.getApplication());
            Map<String, String> form = new HashMap<String, String>();
            form.put("onlinePeople", "6ZmI5YWI55Sf");
            assertEquals("saved", provider.post("http://127.0.0.1:" + server.getAddress().getPort() + "/mobileoa/contacts.aspx", form));
        } finally {
            // Stopped in finally, so the server is released even when the assertion fails.
            server.stop(0);
        }
    }
}
