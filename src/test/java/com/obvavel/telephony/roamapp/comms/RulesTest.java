/*
 * Checks the underlying rules in isolation: WAV durations parsed from a built header, contact
 * sorting and lookup by number and pinyin, area lookups with their cache and fixed service
 * numbers, and numbers read out of SIP URIs. Contacts and the area server come from
 * Start.startHosts. The area test stops and restarts that server to tell cached answers from fresh
 * ones.
 */
package com.obvavel.telephony.roamapp.comms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.Start;
import com.obvavel.telephony.roamapp.bean.RDContact;
import com.obvavel.telephony.roamapp.bean.WavHeaderInfo;
import com.obvavel.telephony.roamapp.helper.CallerInfo;
import com.obvavel.telephony.roamapp.helper.ContactHelper;
import com.obvavel.telephony.roamapp.helper.ContactRepository;
import com.obvavel.telephony.roamapp.util.SipUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the calls, contacts and recordings rest on: WAV lengths, contact lookups, areas, SIP URIs. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** A WAV header at offset 5 of the buffer: 8 kHz 16-bit mono, after a chunk of odd size when junk >= 0. */
    private static byte[] wav(int junk, int dataBytes) {
        // The header starts at offset 5 of a 1024-byte little-endian buffer, so the parser must
        // honour the offset; the RIFF size is left 0.
        ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        b.position(5);
        b.put("RIFF".getBytes()).putInt(0).put("WAVE".getBytes());
        if (junk >= 0) {
            // An odd chunk is padded to even length, so junk 3 writes 4 bytes, and the parser must
            // skip the pad to reach "fmt ".
            b.put("LIST".getBytes()).putInt(junk).put(new byte[junk + (junk & 1)]);
        }
        // PCM, one channel, 8000 samples/s, 16000 bytes/s, 2-byte frames, 16 bits per sample.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16);
        // Without junk the header is 44 bytes long, ending at buffer offset 49.
        b.put("data".getBytes()).putInt(dataBytes);
        return b.array();
    }

    private static long duration(byte[] buf, int len) {
        return WavHeaderInfo.parseHeader(buf, 5, len).getDuration();
    }

    @Test
    public void wavLengthComesFromTheFmtAndDataChunks() {
        // 24000 data bytes at 16000 bytes/s is 1.5 s, or 1500 ms; 984000 bytes behind a junk chunk
        // is 61.5 s.
        assertEquals(1500, duration(wav(-1, 24000), 1019));
        assertEquals(61500, duration(wav(3, 984000), 1019));
        byte[] avi = wav(-1, 24000);
        // Offset 13 (5 + 8) is where "WAVE" sits, so writing "AVI " there makes the header
        // rejected, with duration 0.
        System.arraycopy("AVI ".getBytes(), 0, avi, 13, 4);
        assertEquals(0, duration(avi, 1019));
        // A length of 30 ends before the data chunk, and a negative length also gives 0.
        assertEquals(0, duration(wav(-1, 24000), 30));
        assertEquals(0, WavHeaderInfo.parseHeader(new byte[1024], 0, -1).getDuration());
    }

    private static List<String> names(String keyword) {
        List<String> names = new ArrayList<>();
        for (RDContact contact : ContactRepository.search(keyword, -1)) {
            // Each hit reads as name, a slash, then the part of the name the keyword matched; a
            // number match leaves that part empty.
            names.add(contact.getDisplayName() + "/" + contact.getPinyinSearchUnit().getMatchKeyword());
        }
        return names;
    }

    @Test
    public void contactsAreSortedAndFoundByNumberNameAndPinyin() throws Exception {
        Start.startHosts();
        Start.contacts.addContact("张三", "+86 138-0013-8001");
        Start.contacts.addContact("王长江", "13700000002");
        Start.contacts.addContact("Bob张", "13912345678");
        Start.contacts.addContact("110", "110");
        Start.contacts.addContact("alice", "13600000005");
        ContactHelper.load(RuntimeEnvironment.getApplication());
        List<String> sorted = new ArrayList<>();
        for (RDContact contact : ContactRepository.getAllContacts()) {
            sorted.add(contact.getSortLetter() + contact.getDisplayName());
        }
        // Names sort by first letter whatever their case or script, and a name starting with a
        // digit goes last under "#".
        assertEquals(Arrays.asList("Aalice", "BBob张", "W王长江", "Z张三", "#110"), sorted);

        // Lookup ignores +86 and separators, and an unknown number gives null.
        assertEquals("张三", ContactRepository.findByPhone("13800138001").getDisplayName());
        assertEquals("张三", ContactRepository.findByPhone("+86 138 0013 8001").getDisplayName());
        assertNull(ContactRepository.findByPhone("13800138009"));

        assertEquals(Arrays.asList("张三/张三"), names("zs"));
        assertEquals(Arrays.asList("张三/张三"), names("ZhangS"));
        assertEquals(Arrays.asList("王长江/王长江"), names("wzj"));
        // Partial pinyin matches inside a name: "changj" hits 长江 in 王长江, and "ob" hits inside Bob.
        assertEquals(Arrays.asList("王长江/长江"), names("changj"));
        assertEquals(Arrays.asList("Bob张/Bob张"), names("bobz"));
        assertEquals(Arrays.asList("Bob张/ob"), names("ob"));
        assertEquals(Arrays.asList("张三/"), names("0013"));
        // A number match keeps the phone in its stored form.
        assertEquals("+86 138-0013-8001", ContactRepository.search("0013", -1).get(0).getMatchPhone());
        // Initials out of order find nothing, and a limit of 2 cuts the matches for "13" to two.
        assertEquals(new ArrayList<String>(), names("sz"));
        assertEquals(2, ContactRepository.search("13", 2).size());
    }

    @Test
    public void areasOfServiceNumbersAreFixedAndLookedUpAreasCached() throws Exception {
        Start.startHosts();
        Context context = RuntimeEnvironment.getApplication();
        List<String> got = new ArrayList<>();
        // The first lookup goes to the area server; the answer comes through the callback, so it
        // is polled.
        CallerInfo.lookupLocation(context, "13800138001", got::add);
        Start.waitFor(() -> got.size() == 1);
        // With the server stopped, the repeat lookup for 13800138001 still answers from the cache.
        // 10086 gets a fixed string resource, and an unseen number gives "未知".
        Start.areaServer.stop();
        CallerInfo.lookupLocation(context, "13800138001", got::add);
        CallerInfo.lookupLocation(context, "10086", got::add);
        CallerInfo.lookupLocation(context, "19900000000", got::add);
        Start.waitFor(() -> got.size() == 4);
        assertEquals(Arrays.asList("北京 移动", "北京 移动", context.getString(R.string.china_mobile), "未知"), got);

        Start.startHosts();
        // The unknown answer was not cached: once the server knows prefix 1990000, the lookup
        // returns province and city joined, then a space and the carrier.
        Start.areaServer.put("1990000", "浙江", "杭州", "电信");
        CallerInfo.lookupLocation(context, "19900000000", got::add);
        Start.waitFor(() -> got.size() == 5);
        assertEquals("浙江杭州 电信", got.get(4));
    }

    @Test
    public void sipUrisGiveTheNumbersCallsAndMessagesAreRoutedBy() {
        // A leading T on the user part is dropped, and host, port and parameters are ignored.
        assertEquals("13800138000", SipUris.extractSipUser("sip:T13800138000@10.0.0.1:5060"));
        assertEquals("13900000001", SipUris.extractSipUser("sip:13900000001@sip.example:5061;to=13800138000"));
        // The to parameter wins when present; without one, parseToParam gives the user part.
        assertEquals("13800138000", SipUris.parseToParam("sip:13900000001@sip.example:5061;to=13800138000"));
        // Values lose +86 and spaces, while non-numeric values are kept whole up to the next ';'.
        // A parameter after '>' is found too.
        assertEquals("13800138000", SipUris.extractParam("<sip:x@h;to=+86 138 0013 8000>", "to"));
        assertEquals("RoamBox-7", SipUris.extractParam("sip:x@h;to=RoamBox-7;transport=tls", "to"));
        assertEquals("13800138000", SipUris.extractParam("<sip:x@h>;to=13800138000", "to"));
        assertNull(SipUris.extractParam("sip:13900000001@h", "to"));
        // When the second URI's user is autodispatch, resolveParam gives the first URI's user;
        // otherwise it gives the second's.
        assertEquals("13800138000", SipUris.resolveParam("sip:13800138000@h", "sip:autodispatch@h;to=13900000001", "from"));
        assertEquals("13900000001", SipUris.resolveParam("sip:13800138000@h", "sip:13900000001@h", "from"));
        assertEquals("autodispatch", SipUris.parseToParam("sip:autodispatch@h"));
    }
}
