/* Stand-in for the unserved org.linphone library: audio stream counters of a call. The in-memory line loses
   nothing and carries one 20 ms PCMU packet (160 bytes payload + 12 bytes RTP header) each way per 20 ms of
   connected time. */
package org.linphone.core;

public class LinphoneCallStats {
    private static final int PACKET_BYTES = 172;
    private final long packets;

    LinphoneCallStats(long packets) {
        this.packets = packets;
    }

    /**
     * Always 0 here, as are the loss and discard counts, unlike liblinphone, which reports what
     * the RTP stream measured.
     */
    public long getLatePacketsCumulativeNumber() {
        return 0;
    }

    public long getLossPacketsCumulativeNumber() {
        return 0;
    }

    public long getDiscardPacketsCumulativeNumber() {
        return 0;
    }

    public long getRecvPacketsCumulativeNumber() {
        return packets;
    }

    public long getSentPacketsCumulativeNumber() {
        return packets;
    }

    public long getRecvBytesCumulativeNumber() {
        return packets * PACKET_BYTES;
    }

    public long getSentBytesCumulativeNumber() {
        return packets * PACKET_BYTES;
    }
}
