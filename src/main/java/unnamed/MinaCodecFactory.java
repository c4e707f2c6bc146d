package unnamed;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

// Codec factory handing out the message decoder and encoder
public class MinaCodecFactory implements ProtocolCodecFactory {

	/**
	 * A single decoder and encoder are created per factory. Every session gets these same
	 * instances.
	 */
	public MessageDecoder decoder;
	public MessageEncoder encoder;
	
	/**
	 * Create a factory with default codec 
	 */
	public MinaCodecFactory() {
		// The default codec comes from IdentityProvider.getInstance().
		this(IdentityProvider.getInstance());
	}
	
	/**
	 * Create a factory to use a special codec. 
	 * @param codec
	 */
	public MinaCodecFactory(Codec codec) {
		// Only the encoder is given the codec. The decoder is built without it.
		decoder = new MessageDecoder();
		encoder = new MessageEncoder(codec);
	}
	
	/**
	 * Returns decoder 
	 */
	@Override
	public ProtocolDecoder getDecoder(IoSession session) {
		return decoder;
	}

	/**
	 * Returns encoder 
	 */
	@Override
	public ProtocolEncoder getEncoder(IoSession session) {
		return encoder;
	}
	
}
