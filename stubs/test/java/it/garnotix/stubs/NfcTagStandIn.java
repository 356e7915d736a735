package it.garnotix.stubs;

import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for an NTAG213 NFC tag (a device): 45 pages of 4 bytes behind NfcA.transceive, which
 * answers READ, FAST_READ, WRITE and PWD_AUTH as the tag does. Static lock bits (page 2) and the
 * password protection set in pages 29h-2Ch (AUTH0, PROT, PWD, PACK) refuse writes, with a NAK,
 * until PWD_AUTH succeeds; as on the tag, AUTH0 and PROT take effect when the tag is next
 * activated (NfcA.connect), and after a NAK the tag is idle and answers nothing until then.
 * ShadowNfcA goes in a test's @Config.
 */
public class NfcTagStandIn {
    private static final byte[] ACK = {0x0A};
    private static final byte[] NAK = {0x00};
    private static final Map<String, NfcTagStandIn> tags = new HashMap<>();

    public final byte[][] pages = new byte[45][4];
    private boolean authenticated;
    private int auth0;
    private boolean readProtected;
    private boolean idle;

    /** A blank tag: no lock bits, no password (AUTH0 FFh, PWD FFFFFFFFh). */
    public NfcTagStandIn() {
        pages[0x29][3] = (byte) 0xFF;
        Arrays.fill(pages[0x2B], (byte) 0xFF);
    }

    /** The tag as the phone's NFC service hands it when it comes near, with this UID. */
    public Tag near(byte[] uid) {
        tags.put(Arrays.toString(uid), this);
        activate();
        Bundle extras = new Bundle();
        extras.putShort(NfcA.EXTRA_SAK, (short) 0);
        extras.putByteArray(NfcA.EXTRA_ATQA, new byte[]{0x44, 0});
        return Tag.createMockTag(uid, new int[]{TagTechnology.NFC_A}, new Bundle[]{extras}, 0L);
    }

    private synchronized void activate() {
        idle = false;
        authenticated = false;
        auth0 = pages[0x29][3] & 0xFF;
        readProtected = (pages[0x2A][0] & 0x80) != 0;
    }

    public int page(int page) {
        return ((pages[page][0] & 0xFF) << 24) | ((pages[page][1] & 0xFF) << 16) | ((pages[page][2] & 0xFF) << 8) | (pages[page][3] & 0xFF);
    }

    private boolean locked(int page) {
        int lockBits = (pages[2][2] & 0xFF) | ((pages[2][3] & 0xFF) << 8);
        return page >= 3 && page <= 15 && (lockBits & (1 << page)) != 0;
    }

    private boolean protectedPage(int page) {
        return !authenticated && page >= auth0;
    }

    synchronized byte[] transceive(byte[] command) throws IOException {
        if (idle) {
            throw new IOException("Tag was lost.");
        }
        byte[] answer = answer(command);
        idle = answer == NAK;
        return answer;
    }

    private byte[] answer(byte[] command) {
        switch (command[0]) {
            case 0x30: // READ: four pages
                return read(command[1], command[1] + 3);
            case 0x3A: // FAST_READ: from page to page
                return read(command[1], command[2]);
            case (byte) 0xA2: // WRITE one page
                int page = command[1] & 0xFF;
                if (page >= pages.length || page < 2 || locked(page) || protectedPage(page)) {
                    return NAK;
                }
                if (page == 2) { // lock bits can only be set
                    pages[2][2] |= command[4];
                    pages[2][3] |= command[5];
                } else {
                    System.arraycopy(command, 2, pages[page], 0, 4);
                }
                return ACK;
            case 0x1B: // PWD_AUTH
                authenticated = Arrays.equals(Arrays.copyOfRange(command, 1, 5), pages[0x2B]);
                return authenticated ? Arrays.copyOfRange(pages[0x2C], 0, 2) : NAK;
            default:
                return NAK;
        }
    }

    private byte[] read(int from, int to) {
        byte[] data = new byte[(to - from + 1) * 4];
        for (int page = from; page <= to; page++) {
            if (page >= pages.length || (readProtected && protectedPage(page))) {
                return NAK;
            }
            // PWD and PACK read as zeros
            byte[] bytes = page >= 0x2B ? new byte[4] : pages[page];
            System.arraycopy(bytes, 0, data, (page - from) * 4, 4);
        }
        return data;
    }

    @Implements(NfcA.class)
    public static class ShadowNfcA extends ShadowBasicTagTechnology {
        @RealObject
        private NfcA nfcA;

        @Implementation
        protected byte[] transceive(byte[] data) throws IOException {
            return tags.get(Arrays.toString(nfcA.getTag().getId())).transceive(data);
        }

        @Implementation
        @Override
        protected void connect() throws IOException {
            tags.get(Arrays.toString(nfcA.getTag().getId())).activate();
            super.connect();
        }
    }
}
