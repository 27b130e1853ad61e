package cn.by88990.smarthome.mina;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * 网关帧的编解码：每帧以"hd"开头，随后2字节(大端)为整帧长度。
 * Writes byte[] frames as they are; reads whole frames (byte[]) out of the stream: bytes before
 * "hd" are skipped, a frame shorter than its 6-byte head is dropped, and a frame that has not
 * fully arrived waits for the rest.
 */
public class FrameCodec implements ProtocolCodecFactory {

	private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
		@Override
		public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
			out.write(IoBuffer.wrap((byte[]) message));
		}
	};

	private final ProtocolDecoder decoder = new CumulativeProtocolDecoder() {
		@Override
		protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) {
			// 找到帧头"hd"
			while (in.remaining() >= 2 && !(in.get(in.position()) == 'h' && in.get(in.position() + 1) == 'd')) {
				in.get();
			}
			if (in.remaining() < 4) {
				return false;
			}
			int len = ((in.get(in.position() + 2) & 0xff) << 8) | (in.get(in.position() + 3) & 0xff);
			if (len < 6) {
				in.skip(2);
				return true;
			}
			if (in.remaining() < len) {
				return false;
			}
			byte[] frame = new byte[len];
			in.get(frame);
			out.write(frame);
			return true;
		}
	};

	@Override
	public ProtocolEncoder getEncoder(IoSession session) {
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) {
		return decoder;
	}
}
