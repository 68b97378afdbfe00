package com.qihoo.messenger;

import com.qihoo.messenger.annotation.Keep;
import com.qihoo.messenger.internal.DefaultMessengerCodec;
import com.qihoo.messenger.internal.ReflectMethodFactory;

@Keep
public final class MessengerBuilder {

	private ChannelRegistry registry;
	private MessengerCodec codec;
	private MessengerMethodFactory methodFactory;

	private MessengerBuilder() {

	}

	/**
	 * Each call yields a new Messenger; defaults filled in here are stored and reused by later
	 * builds.
	 */
	private Messenger build() {

		wrapperParameters();

		return new Messenger(codec, registry, methodFactory);
	}

	/**
	 * Get an instance of MessengerBuilder.
	 */
	public static MessengerBuilder create() {
		return new MessengerBuilder();
	}

	private void wrapperParameters() {

		if (null == codec) {
			codec = new DefaultMessengerCodec();
		}

		// There is no default registry: building without one throws IllegalArgumentException.
		if (null == registry) {
			throw new IllegalArgumentException("ChannelRegistry must set!");
		}

		if (null == methodFactory) {
			methodFactory = new ReflectMethodFactory();
		}
	}

	/**
	 * asClient and asServer build the same combined Messenger; only the returned view differs.
	 */
	public final Client asClient() {
		return build();
	}

	public final Server asServer() {
		return build();
	}

	/**
	 * Set your custom codec, if you do not set, we use the default.
	 */
	public final MessengerBuilder codec(MessengerCodec codec) {
		this.codec = codec;
		return this;
	}

	/**
	 * Set your MessengerMethodFactory, if you do not set, we use the default.
	 */
	public final MessengerBuilder methodFactory(MessengerMethodFactory methodFactory) {
		this.methodFactory = methodFactory;
		return this;
	}

	/**
	 * set your custom ChannelRegistry
	 */
	public final MessengerBuilder registry(ChannelRegistry registry) {
		this.registry = registry;
		return this;
	}
}
