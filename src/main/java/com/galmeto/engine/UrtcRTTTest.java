/*
 * Finds a signalling server address by probing over UDP each address that one host name resolves
 * to. The constructor starts a thread that resolves the host. startRttTest waits for that thread
 * off the caller's thread, then starts one probe thread per address; each sends a JSON reqServer
 * request and retries on timeout. The first reply that carries a server address is stored in the
 * shared mServerAddr. getServerAddr blocks until 1500 ms after startRttTest and then returns
 * whatever is stored, possibly null, so startRttTest must be called first.
 */
package com.galmeto.engine;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import android.text.TextUtils;

import com.kk.common.http.ServerConfig;

import java.net.URI;

import org.json.JSONObject;

public class UrtcRTTTest {


    private final String TAG = "UrtcRTTTest";
    /**
     * Fixed at construction: the port of the local server setting when it is set, else 2050. The
     * same port is both the packet destination and the port written into rServerAddr.
     */
    private final int PORT_NUM = localServer() == null ? 2050 : localServer().getPort();
    private int IP_NUM = 6;
    private int IP_Realnum = 1; //实际拿到的可以用的IP数量
    private static final int TIMEOUT = 1000;
    private static final int MAXNUM = 3;
    /**
     * These start with IP_NUM slots. The resolver replaces both arrays with ones sized to the
     * resolved count; if resolution fails, they keep these six empty slots and IP_Realnum stays 1.
     */
    private DatagramSocket datagramSocket[] = new DatagramSocket[IP_NUM];
    private InetAddress mAddr[] = new InetAddress[IP_NUM];
    /**
     * Volatile so that getServerAddr, on another thread, sees what a probe thread writes; the only
     * write happens when it is still null, under the instance lock.
     */
    private volatile String mServerAddr = null;
    /**
     * Zero until startRttTest runs, and with zero the wait in getServerAddr ends at once.
     */
    private long startTime = 0;
    private Thread resolver;

    public UrtcRTTTest() {
        resolver = new Thread(new Runnable() {
            public void run() {
                try {
                    // Resolves to all addresses of the configured host, or of the default host
                    // name when the setting is unset. If the lookup throws, the failure is logged
                    // and mAddr, datagramSocket and IP_Realnum keep their previous values.
                    mAddr = InetAddress.getAllByName(localServer() == null ? "signal.rtt.example" : localServer().getHost());
                    datagramSocket = new DatagramSocket[mAddr.length];
                    IP_Realnum = mAddr.length;
                } catch (Exception ex) {
                    KkLog.error(TAG, "dev Test ex = " + ex.toString());
                }
            }
        });
        resolver.start();
    }

    /**
     * The setting ServerConfig.LOCAL_SERVER_PROPERTY points the probe at that server's host and
     * port number (UDP); unset, null.
     */
    private static URI localServer() {
        // The property is read on every call, so PORT_NUM and the resolver's host each reflect the
        // setting as it stood at that moment.
        String local = System.getProperty(ServerConfig.LOCAL_SERVER_PROPERTY);
        return TextUtils.isEmpty(local) ? null : URI.create(local);
    }

    public void startRttTest() {
        // Marks the start of the 1500 ms window that getServerAddr waits out.
        startTime = System.currentTimeMillis();
        // The probes start once the addresses are resolved, off the caller's thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // join also makes the resolver's writes to mAddr, datagramSocket and
                    // IP_Realnum visible to this thread. If interrupted, no probes start.
                    resolver.join();
                } catch (InterruptedException e) {
                    return;
                }
                startProbes();
            }
        }).start();
    }

    private void startProbes() {
        // Starts one thread per resolved address, so with three addresses three requests go out in
        // parallel and the earliest valid reply sets the result.
        for (int i = 0; i < IP_Realnum; i++) {
            final int j = i;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // The addresses are resolved on the constructor's thread; wait for them.
                        resolver.join();
                        datagramSocket[j] = new DatagramSocket();
                        datagramSocket[j].setSoTimeout(TIMEOUT);
                        JSONObject msg = new JSONObject();
                        msg.put("cmd", "reqServer");
                        msg.put("rServerAddr", mAddr[j].getHostAddress() + ":" + PORT_NUM);
                        msg.put("pid", String.valueOf(System.currentTimeMillis()));
                        msg.put("seq", 1);
                        msg.put("sendTime", System.currentTimeMillis());

                        // The message is serialised once, before the retry loop, so every retry
                        // resends the same pid and sendTime.
                        byte[] buf = msg.toString().getBytes();
                        DatagramPacket datagramPacket = new DatagramPacket(buf, buf.length, mAddr[j], PORT_NUM);

                        // A datagram longer than 10240 bytes is truncated to fit this buffer.
                        byte[] rece = new byte[1024 * 10];
                        DatagramPacket recePacket = new DatagramPacket(rece, rece.length);
                        boolean receive = false;      // Have we received a response?
                        // Allows up to MAXNUM sends per address, each waiting TIMEOUT ms, so an
                        // unanswered address is abandoned after about 3 × 1000 ms. That is longer
                        // than the 1500 ms getServerAddr waits, and a later reply still sets
                        // mServerAddr for a later call.
                        for (int i = 0; !receive && i < MAXNUM; i++) {
                            try {
                                datagramSocket[j].send(datagramPacket);
                                datagramSocket[j].receive(recePacket);
                                String receStr = new String(recePacket.getData(), 0, recePacket.getLength());

                                JSONObject resj = new JSONObject(receStr);
                                // getString throws if the reply lacks signalServer, and parsing
                                // throws if the reply is not JSON. Neither is an
                                // InterruptedIOException, so the remaining tries are skipped and
                                // the outer catch logs the error.
                                String signalServer = resj.getString("signalServer");
                                if (signalServer != null) {
                                    // The signalServer value is itself a JSON string, so it is
                                    // parsed again to read serverAddr.
                                    JSONObject ser = new JSONObject(signalServer);
                                    // The check and the set happen under one lock, so when several
                                    // addresses reply, only the first stored address is kept.
                                    synchronized (UrtcRTTTest.this) {
                                        if (mServerAddr == null) {
                                            mServerAddr = ser.getString("serverAddr");
                                        }
                                    }

                                    receive = true;
                                }
                                KkLog.debug(TAG, "dev Test startRttTest receStr = " + receStr + " mServerAddr = " + mServerAddr);

                            } catch (InterruptedIOException e) {
                                // A receive timeout arrives as SocketTimeoutException, a subclass
                                // of InterruptedIOException, and it is the only failure that leads
                                // to another try. After the first timeout this logs "2 more
                                // tries".
                                KkLog.error(TAG, "Time out," + (MAXNUM - (i + 1)) + " more tries... mAddr = " + String.valueOf(mAddr[j]));
                            }
                        }
                    } catch (SocketException ex) {
                        KkLog.error(TAG, "URtc UrtcRTTTest SocketException ex = " + ex.toString());
                        ex.printStackTrace();
                    } catch (UnknownHostException ex) {
                        KkLog.error(TAG, "URtc UrtcRTTTest UnknownHostException ex = " + ex.toString());
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        KkLog.error(TAG, "URtc UrtcRTTTest IOException ex = " + ex.toString());
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        KkLog.error(TAG, "URtc UrtcRTTTest Exception ex = " + ex.toString());
                        ex.printStackTrace();
                    } finally {
                        // The socket is still null if its creation failed, hence the check before
                        // close.
                        if (datagramSocket[j] != null) {
                            datagramSocket[j].close();
                        }
                    }

                }
            }).start();
        }
    }

    public String getServerAddr() {

        try {
            while (true) {
                // Polls every 10 ms until 1500 ms have passed since startRttTest. For example, if
                // called 400 ms after it, this sleeps about 1100 ms; the result is null if no
                // reply came in time.
                if (System.currentTimeMillis() - startTime < 1500) {
                    Thread.sleep(10);
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mServerAddr;
    }
}
