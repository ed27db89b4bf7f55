/*
 * Asks a set of monitors for server address records and then picks servers from them.
 * getServerAddressList sends a chime request to every reachable monitor through non-blocking
 * channels on one selector. It parses the first complete NUL-terminated reply into records and
 * wraps any failure in a CONNECT_FAILURE exception. getServerAddress then draws one record at
 * random, weighted by its metric, and removes it from the caller's list. Repeated calls on the
 * same list therefore draw without replacement.
 */
package com.brameto.client.communication;

import com.brameto.client.core.SCDriver;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.client.protocol.ChimeRecord;
import com.brameto.client.protocol.Razor;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.support.ILogger;
import com.brameto.support.Pair;
import com.brameto.support.channels.FramedSocketChannel;
import com.brameto.support.exceptions.ErrorException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * This class provides ChimeManager to get connection information.
 */
public class ChimeManager {
    /**
     * Breaks the response text into records at newlines and absorbs any spaces around each
     * newline.
     */
    private static final Pattern RECORD_SPLIT = Pattern.compile(" *\\n *");
    /**
     * Pairs within a record are separated by one or more spaces.
     */
    private static final Pattern PAIR_SPLIT = Pattern.compile(" +");
    /**
     * A value that itself contains '=' splits into more than two parts, so that pair is dropped by
     * the length check during parsing.
     */
    private static final Pattern KEY_VALUE_SPLIT = Pattern.compile("=");
    private static final Charset CHARSET_US_ASCII = Charset.forName("US-ASCII");

    private static final String CLASS = ChimeManager.class.getName();
    private static final String PACKAGE = ChimeManager.class.getPackage().toString();

    /**
     * Creates an instance of ChimeManager.
     */
    private ChimeManager() {
    }

    /**
     * Sends a chime message to the given monitors and returns the server records
     * from the first valid response.
     *
     * @return the list of chime records
     */
    public static List<ChimeRecord> getServerAddressList(final List<Pair<String, Integer>> monitors, final long timeout,
                                                         final ILogger log, final boolean useTcp) throws ErrorException {
        // Every exception is logged and rethrown as CONNECT_FAILURE with the monitors listed,
        // including the timeout ErrorException raised by sendChimeMessage.
        try {
            return sendChimeMessage(monitors, timeout, useTcp);
        } catch (Exception e) {
            log.logError(PACKAGE, CLASS, "getServerAddress", "Connection failed.");
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.CONNECT_FAILURE.name(),
                    formatMonitors(monitors), e);
        }
    }


    /*
    *   Picks a server at random, weighted by each record's metric, and removes it from the list.
    */
    public static Pair<String, Integer> getServerAddress(List<ChimeRecord> io_records) {
        // Construct the segments and their ranges
        Range[] ranges = new Range[io_records.size()];
        // Ranges are cumulative and half-open. For example, metrics 2, 3 and 5 give [0,2), [2,5)
        // and [5,10) with sum 10, so each record's chance is its metric over the sum.
        double sum = 0.0;
        for (int i = 0; i < io_records.size(); i++) {
            double metric = io_records.get(i).getMetric();
            ranges[i] = new Range(sum, sum + metric);
            sum += metric;
        }
        // Randomly select a position along the length of the segments
        Random rand = new Random();
        // nextDouble is in [0,1), so randomValue lies in [0,sum). If every metric is 0, each range
        // [0,0) reports 1, the search runs off the end and index 0 is taken. An empty list skips
        // the search, and remove(0) throws IndexOutOfBoundsException.
        double randomValue = sum * rand.nextDouble();

        // Search for the segment where the random value lies
        int min = 0;
        int max = ranges.length;
        // Binary search works because the range starts ascend. For value 6.1 with the ranges
        // above: mid 1 gives [2,5), which returns 1, so min becomes 2. Then mid 2 gives [5,10),
        // which returns 0, so index 2 is removed and returned.
        while (min < max) {
            int mid = (min + max) / 2;
            int contains = ranges[mid].contains(randomValue);
            if (0 == contains) {
                ChimeRecord cr = io_records.remove(mid);
                return cr.getConnectInfo();
            } else if (0 < contains) {
                min = mid + 1;
            } else {
                max = mid;
            }
        }

        // As a precaution, if we get to the end of the list then return the first element
        // and remove it from the list
        ChimeRecord cr = io_records.remove(0);
        return cr.getConnectInfo();
    }

    /**
     * Opens one channel per monitor, sends the chime and polls until some channel holds a full
     * reply. It throws COMM_MESSAGE_TIMEOUT if the deadline passes or every channel reaches end of
     * stream first.
     */
    private static List<ChimeRecord> sendChimeMessage(final List<Pair<String, Integer>> monitors, final long timeout,
                                                      final boolean useTcp) throws IOException, ErrorException {

        Selector selector = null;
        // channels and readBuffs share indexes, and keyToIndexMap maps each selection key to that
        // index. i counts only monitors that connected, not all monitors.
        List<FramedSocketChannel> channels = new ArrayList<>(monitors.size());
        Map<SelectionKey, Integer> keyToIndexMap = new HashMap<>();

        try {
            selector = Selector.open();
            List<ByteBuffer> readBuffs = new ArrayList<>(monitors.size());
            int i = 0;
            for (Pair<String, Integer> monitor : monitors) {
                FramedSocketChannel channel = FramedSocketChannel.open(useTcp);
                int port = monitor.value();
                if (useTcp) {
                    // With TCP the port one above the monitor's listed port is used.
                    port++;
                }
                try {
                    channel.connect(new InetSocketAddress(
                            monitor.key(),
                            port));
                    channel.getChannel().configureBlocking(false);
                    channels.add(channel);
                    readBuffs.add(ByteBuffer.allocate(2048));
                    SelectionKey key = channel.getChannel().register(selector, SelectionKey.OP_READ);
                    keyToIndexMap.put(key, i++);
                } catch (Exception ignore) {
                    // If the failure came after channels.add, the channel stays listed and is
                    // closed in the finally block instead of here.
                    if (!channels.contains(channel)) {
                        try {
                            channel.getChannel().close();
                        } catch (IOException closeIgnore) {
                        }
                    }
                }

            }

            ResizableByteBuffer chimeMsg = new ResizableByteBuffer();
            writeChimeMessage(chimeMsg);

            boolean doTimeout = timeout > 0;
            // timeout is in seconds. A value of 0 or less means no deadline: the loop runs until a
            // reply arrives or every channel closes.
            long deadline = System.currentTimeMillis() + (timeout * 1000);

            boolean sentChime = false;

            // Over TCP the chime is sent once; otherwise it is resent on every pass.
            while (!keyToIndexMap.isEmpty()) {
                // If no monitor connected, the map is empty, the loop is skipped and the timeout
                // exception is thrown at once.
                if (doTimeout && System.currentTimeMillis() > deadline)
                    break;
                if (!useTcp || !sentChime) {
                    for (FramedSocketChannel channel : channels) {
                        // The buffer is flipped before each channel so that every channel is sent
                        // the message from its start.
                        chimeMsg.flip();
                        while (chimeMsg.hasRemaining()) {
                            channel.writeFrame(chimeMsg.getBuffer());
                        }
                    }
                    sentChime = true;
                }

                // The one-second wait bounds how late the deadline check and resends can happen.
                selector.select(1000); // wait up to 1 second for readable channels

                Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
                while (keys.hasNext()) {
                    SelectionKey key = keys.next();
                    // The selector never clears its selected-key set itself, so each key is
                    // removed here before it is handled.
                    keys.remove();
                    if (key.isValid() && key.isReadable()) {
                        int index = keyToIndexMap.get(key);
                        FramedSocketChannel chan = channels.get(index);
                        // Each channel keeps its own buffer, so a partial frame survives across
                        // passes.
                        ByteBuffer packet = readBuffs.get(index);
                        int bytesRead = chan.readFrame(packet);

                        // At end of stream the channel is closed and its key dropped. It stays in
                        // channels, and closing it again in finally has no effect.
                        if (bytesRead == -1) {
                            chan.getChannel().close();
                            keyToIndexMap.remove(key);
                            continue;
                        } else if (bytesRead > 0
                                && packet.position() == packet.limit()
                                && packet.get(packet.position() - 1) == '\0') {
                            // A message is terminated with a NULL byte.
                            packet.flip(); // Prepare to read bytes.
                            return parseChimeResponse(new ResizableByteBuffer(packet));
                        }
                    }
                }
            }
            // Reached when the deadline passes or every channel has closed without a complete
            // reply.
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.COMM_MESSAGE_TIMEOUT.name());
        } finally {
            // Runs on every exit path, including a successful return, so no channel or selector
            // outlives the call.
            for (FramedSocketChannel channel : channels) {
                channel.getChannel().close();
            }
            if (null != selector) {
                selector.close();
            }
        }
    }

    private static List<ChimeRecord> parseChimeResponse(ResizableByteBuffer buff) throws ErrorException {
        // The reply is one opcode byte followed by NUL-terminated text, with one record per line.
        // For example, "h=a p=1 r=2\nh=b p=3 r=4" yields two records.
        short chimeOpCode = buff.getUInt8();
        if (chimeOpCode != Razor.OB_OpCode.CHIME.getShortValue()) {
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INVALID_CHIME_RESPONSE.name());
        }

        String chimeResponse = getNullTerminatedString(buff.getBuffer());

        // Split the response into an array and map each record.
        String[] recordLines = RECORD_SPLIT.split(chimeResponse);
        List<ChimeRecord> chimeRecords = new ArrayList<>(recordLines.length);

        for (String record : recordLines) {

            if (!record.isEmpty()) {
                String[] pairs = PAIR_SPLIT.split(record);
                Map<String, String> recordMap = new HashMap<>(pairs.length);

                for (String pair : pairs) {
                    if (!pair.isEmpty()) {
                        String[] keyValue = KEY_VALUE_SPLIT.split(pair);
                        // Skips pairs such as "=x", "a" and "a=b=c". "a=" is skipped too, because
                        // split drops the trailing empty string and leaves length 1.
                        if (keyValue.length != 2 || keyValue[0].isEmpty()) {
                            // Ignore invalid pairs.
                            continue;
                        }
                        String key = keyValue[0];
                        String value = keyValue[1];

                        // When a key repeats within a record, the last value wins.
                        recordMap.put(key, value);
                    }
                }

                // A single non-empty record missing h, p or r rejects the whole response.
                if (recordMap.get("h") == null
                        || recordMap.get("p") == null
                        || recordMap.get("r") == null) {
                    throw SCDriver.s_SCExceptionBuilder.createGeneralException(
                            SCMessageKey.INVALID_CHIME_RESPONSE.name());
                }
                chimeRecords.add(new ChimeRecord(recordMap));
            }
        }

        // A response made only of whitespace yields no records and is rejected.
        if (chimeRecords.isEmpty()) {
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INVALID_CHIME_RESPONSE.name());
        }
        return chimeRecords;
    }

    private static String getNullTerminatedString(ByteBuffer buff) {
        // Trim the null terminator.
        buff.limit(buff.limit() - 1);
        // Decoding starts at the current position, just after the opcode, and stops before the
        // dropped NUL byte.
        CharBuffer chimeRespBuff = CHARSET_US_ASCII.decode(buff);
        return chimeRespBuff.toString().trim();
    }

    private static void writeChimeMessage(ResizableByteBuffer buff) {
        // The request is two bytes: the CHIME opcode and a zero byte.
        buff.putUInt8(Razor.OB_OpCode.CHIME.getShortValue())
                .putSInt8((byte) 0);  // unused strParam.
    }

    /**
     * Get a list of monitors as a string.
     *
     * @param monitors a list of monitors
     * @return String of monitors.
     */
    private static String formatMonitors(final List<Pair<String, Integer>> monitors) {
        // Joins each Pair's string form with ", ". An empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < monitors.size(); i++) {
            sb.append(monitors.get(i));
            if (i < monitors.size() - 1) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    /**
     * A half-open interval [start, end) used by the weighted pick.
     */
    private static class Range {
        private final double m_start;
        private final double m_end;

        public Range(double start, double end)  {
            m_start = start;
            m_end = end;
        }

        /**
         * Returns -1 when the value is below start, 1 when it is at or above end, and 0 inside. A
         * zero-width range therefore never returns 0.
         */
        public int contains(double value) {
            if (value < m_start) {
                return -1;
            }
            else if (value >= m_end) {
                return 1;
            }
            return 0;
        }
    }
}
