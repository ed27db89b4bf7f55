// Stand-in for the protocol server of the client/server driver (com.brameto.client; the server can't be
// had here): it listens on TCP and UDP on one loopback port, speaks the wire protocol the client speaks
// (token, SSL/TLS, framed requests, every reply ended by DONE, out-of-band CANCEL datagrams) and hosts the
// program's own DSI driver, KiDriver, on the com.gpudb stand-in.
//
//   java -cp target/talrotix-jdbc-7.2.0.jar com.talrotix.stubs.scserver.ScServer <port> [Key=Value]...
//
// Key=Value settings are fixed connection settings laid over those of every LOGIN (e.g. URL=http://127.0.0.1:9191);
// KeyStore=<file> and KeyStorePassword=<password> turn on TLS (without them SSL requests are declined).
package com.talrotix.stubs.scserver;

import com.brameto.client.protocol.Razor;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.talrotix.jdbc.core.KiDriver;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/** The listener: a thread per TCP channel, one UDP socket on the same port, sessions by worker id. */
public final class ScServer implements Closeable
{
    final Map<String, String> m_fixed;
    final KiDriver m_driver;
    final ExecutorService m_pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "scserver");
        t.setDaemon(true);
        return t;
    });
    final Map<String, ScSession> m_sessions = new ConcurrentHashMap<String, ScSession>();
    private final SSLContext m_ssl;
    private final ServerSocket m_tcp;
    private final DatagramSocket m_udp;

    /**
     * @param port The port (0 picks a free one).
     * @param settings Fixed connection settings; KeyStore and KeyStorePassword set up TLS.
     */
    public ScServer(int port, Map<String, String> settings) throws Exception
    {
        m_fixed = new LinkedHashMap<String, String>(settings);
        String keyStore = m_fixed.remove("KeyStore");
        String pass = m_fixed.remove("KeyStorePassword");
        m_ssl = (null == keyStore) ? null : tls(keyStore, null == pass ? "" : pass);
        m_driver = new KiDriver();
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        m_tcp = new ServerSocket(port, 50, lo);
        m_udp = new DatagramSocket(new InetSocketAddress(lo, m_tcp.getLocalPort()));
        start("scserver-tcp", this::accept);
        start("scserver-udp", this::receive);
    }

    public static void main(String[] args) throws Exception
    {
        Map<String, String> settings = new LinkedHashMap<String, String>();
        for (int i = 1; i < args.length; i++)
        {
            int eq = args[i].indexOf('=');
            settings.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        ScServer server = new ScServer(Integer.parseInt(args[0]), settings);
        System.out.println("Listening on 127.0.0.1:" + server.getPort() + " (TCP and UDP)");
        Thread.currentThread().join();
    }

    public int getPort()
    {
        return m_tcp.getLocalPort();
    }

    @Override
    public void close()
    {
        try
        {
            m_tcp.close();
        }
        catch (IOException e)
        {
            // closing anyway
        }
        m_udp.close();
        m_pool.shutdownNow();
    }

    private static SSLContext tls(String keyStore, String pass) throws Exception
    {
        KeyStore ks = KeyStore.getInstance(new File(keyStore), pass.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void start(String name, Runnable r)
    {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void accept()
    {
        while (!m_tcp.isClosed())
        {
            try
            {
                Socket s = m_tcp.accept();
                m_pool.execute(() -> channel(s));
            }
            catch (IOException e)
            {
                // the listener was closed
            }
        }
    }

    /** One channel: the token, then framed requests in arrival order, each reply ended by DONE. */
    private void channel(Socket socket)
    {
        Channel ch = new Channel(socket);
        ScSession session = null;
        try
        {
            byte[] token = new byte[16];
            ch.m_in.readFully(token);
            if (Arrays.equals(token, new byte[16]))
            {
                session = new ScSession(this);
                m_sessions.put(ScSession.hex(session.m_worker), session);
            }
            else
            {
                session = m_sessions.get(ScSession.hex(token));
                if (null == session)
                {
                    return;
                }
            }
            session.open();
            byte[] header = new byte[Razor.HEADER_LENGTH];
            while (true)
            {
                ch.m_in.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                long requestId = h.getInt() & 0xFFFFFFFFL;
                int opCode = h.getInt();
                byte[] body = new byte[h.getInt()];
                ch.m_in.readFully(body);
                Razor.OpCode op = Razor.OpCode.getCodeByValue(opCode);
                if (Razor.OpCode.TEST == op)
                {
                    continue;
                }
                Reply reply = new Reply(ch, requestId);
                if (Razor.OpCode.SSL == op)
                {
                    ssl(ch, reply, session);
                    continue;
                }
                session.handle(op, new ResizableByteBuffer(body), reply);
                reply.send(Razor.OpCode.DONE, null);
            }
        }
        catch (EOFException e)
        {
            // the client closed the channel
        }
        catch (Exception e)
        {
            if (!socket.isClosed())
            {
                e.printStackTrace();
            }
        }
        finally
        {
            if (null != session && session.close())
            {
                m_sessions.remove(ScSession.hex(session.m_worker));
            }
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                // closed anyway
            }
        }
    }

    /**
     * SSL: without a keystore, declined with an INFO error (the client goes on in plain text unless it
     * requires SSL); else DONE, then a server-mode TLS handshake.
     */
    private void ssl(Channel ch, Reply reply, ScSession session) throws Exception
    {
        if (null == m_ssl)
        {
            session.info(reply, true, "08001", "SSL is not supported by this server.");
            reply.send(Razor.OpCode.DONE, null);
            return;
        }
        reply.send(Razor.OpCode.DONE, null);
        SSLSocket tls = (SSLSocket) m_ssl.getSocketFactory().createSocket(ch.m_socket, null, ch.m_socket.getPort(), true);
        tls.setUseClientMode(false);
        tls.startHandshake();
        ch.use(tls.getInputStream(), tls.getOutputStream());
    }

    /** Out-of-band datagrams: opcode, worker, conn, IV, AES-encrypted request ids, HMAC-SHA256. */
    private void receive()
    {
        byte[] buf = new byte[2048];
        while (!m_udp.isClosed())
        {
            try
            {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                m_udp.receive(p);
                byte[] d = Arrays.copyOf(p.getData(), p.getLength());
                if (d.length < 1 + 16 + 16 + 16 + 32)
                {
                    continue;
                }
                ScSession session = m_sessions.get(ScSession.hex(Arrays.copyOfRange(d, 1, 17)));
                if (null == session)
                {
                    continue;
                }
                int conn = 17 + session.m_conn.length;
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(session.m_signKey, "HmacSHA256"));
                mac.update(d, 0, d.length - 32);
                if (!Arrays.equals(mac.doFinal(), Arrays.copyOfRange(d, d.length - 32, d.length))
                    || !Arrays.equals(session.m_conn, Arrays.copyOfRange(d, 17, conn)))
                {
                    continue;
                }
                Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(session.m_encryptKey, "AES"),
                    new IvParameterSpec(d, conn, 16));
                byte[] ids = aes.doFinal(d, conn + 16, d.length - 32 - conn - 16);
                if ((d[0] & 0xFF) == Razor.OB_OpCode.CANCEL.getShortValue())
                {
                    ByteBuffer b = ByteBuffer.wrap(ids).order(ByteOrder.LITTLE_ENDIAN);
                    while (b.remaining() >= 4)
                    {
                        session.cancel(b.getInt() & 0xFFFFFFFFL);
                    }
                }
                // STOP is ignored: every reply is bounded by one block of rows.
            }
            catch (Exception e)
            {
                // a bad datagram is dropped
            }
        }
    }

    /** The socket's streams (swapped for the TLS ones after an accepted SSL request); one writer at a time. */
    static final class Channel
    {
        final Socket m_socket;
        DataInputStream m_in;
        OutputStream m_out;

        Channel(Socket socket)
        {
            m_socket = socket;
            try
            {
                use(socket.getInputStream(), socket.getOutputStream());
            }
            catch (IOException e)
            {
                throw new IllegalStateException(e);
            }
        }

        void use(InputStream in, OutputStream out)
        {
            m_in = new DataInputStream(in);
            m_out = out;
        }
    }

    /** The messages of one reply: each a 12-byte header (request id, opcode, body length) and its body. */
    static final class Reply
    {
        private final Channel m_channel;
        final long m_requestId;

        Reply(Channel channel, long requestId)
        {
            m_channel = channel;
            m_requestId = requestId;
        }

        void send(Razor.OpCode op, ResizableByteBuffer body) throws IOException
        {
            int len = (null == body) ? 0 : body.position();
            ByteBuffer h = ByteBuffer.allocate(Razor.HEADER_LENGTH + len).order(ByteOrder.LITTLE_ENDIAN);
            h.putInt((int) m_requestId).putInt(op.getIntValue()).putInt(len);
            if (null != body)
            {
                h.put(body.getBuffer().array(), 0, len);
            }
            synchronized (m_channel)
            {
                m_channel.m_out.write(h.array());
                m_channel.m_out.flush();
            }
        }
    }
}
