package cn.by88990.smarthome.mina;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.Arrays;

/** The frame rules the link rests on: "hd", a 2-byte length (high byte first), the rest. */
public class FrameCodecTest {

	/** Frames joined in one read come out one by one, a frame split over reads waits for its rest, bytes before "hd" are skipped. */
	@Test
	public void splitsJoinedFramesWaitsForTheRestAndSkipsNoise() throws Exception {
		byte[] cl = { 'h', 'd', 0, 7, 'c', 'l', 0 };
		byte[] rt = { 'h', 'd', 0, 10, 'r', 't', 1, 0, 4, 0 };
		byte[] first = new byte[3 + cl.length + 5];
		first[0] = 'x';
		first[1] = 'h';
		first[2] = 9;
		System.arraycopy(cl, 0, first, 3, cl.length);
		System.arraycopy(rt, 0, first, 3 + cl.length, 5);

		ProtocolCodecSession session = new ProtocolCodecSession();
		// a stream (TCP): what is left over waits for the next read
		session.setTransportMetadata(new DefaultTransportMetadata("nio", "socket", false, true, InetSocketAddress.class,
				SocketSessionConfig.class, Object.class));
		ProtocolDecoder decoder = new FrameCodec().getDecoder(session);
		decoder.decode(session, IoBuffer.wrap(first), session.getDecoderOutput());
		assertEquals(1, session.getDecoderOutputQueue().size());
		decoder.decode(session, IoBuffer.wrap(Arrays.copyOfRange(rt, 5, rt.length)), session.getDecoderOutput());

		assertArrayEquals(cl, (byte[]) session.getDecoderOutputQueue().poll());
		assertArrayEquals(rt, (byte[]) session.getDecoderOutputQueue().poll());
		assertEquals(0, session.getDecoderOutputQueue().size());
	}
}
