/*
 * Fills maps supplied by the caller with built-in factories: loadControlFactories adds eighteen
 * control factories and loadExtendedOperationFactories adds eight extended-operation providers.
 * Each is built with the given codec, keyed by its own getOid() and logged at info level. Both
 * methods only write to the map they receive, so that map must be non-null and modifiable.
 */
package unnamed;

import java.util.Map;

/**
 * This static class registers the factories of the pre-bundled controls and extended operations.
 */
public final class PreBundledFactories {

  /**
   * The logger is shared by both methods, and each registration logs one line with the OID filled
   * into the {} placeholder.
   */
  public static final Logger4 logger = LoggerFactory2.getLogger(PreBundledFactories.class);

  /**
   * Registers in a fixed order with Map.put, so an entry already in the map under the same OID is
   * replaced. If two factories here reported the same OID, the later one would win while both
   * would still be logged. Custom factories meant to override a built-in one must therefore be put
   * after this call.
   */
  public static void loadControlFactories(Map<String, ControlFactoryInterface<?>> map, Codec codec) {
    ControlFactoryInterface<?> factory;

    factory = new FirstControlFactory(codec);
    // The key comes from the factory's getOid, the same call that supplies the OID in the log
    // line.
    map.put(factory.getOid(), factory);
    logger.info("Registered pre-bundled control factory: {}", factory.getOid());

    factory = new SecondControlFactory(codec);
    map.put(factory.getOid(), factory);
    logger.info("Registered pre-bundled control factory: {}", factory.getOid());

    factory = new ControlFactory(codec);
    map.put(factory.getOid(), factory);
    logger.info("Registered pre-bundled control factory: {}", factory.getOid());

    factory = new FourthControlFactory(codec);
    map.put(factory.getOid(), factory);
    logger.info("Registered pre-bundled control factory: {}", factory.getOid());

    factory = new FifthControlFactory(codec);
    map.put(factory.getOid(), factory);
    logger.info("Registered pre-bundled control factory: {}", factory.getOid());

    factory = new SixthControlFactory(codec);
    map.put(factory.getOid(), factory);
    logger.info("Registered pre-bundled control factory: {}", factory.getOid());

    factory = new SeventhControlFactory(codec);
    map.put(factory.getOid(), factory);
    logger.info("Registered pre-bundled control factory: {}", factory.getOid());

    factory = new EighthControlFactory(codec);
    map.put(factory.getOid(), factory);
    logger.info("Registered pre-bundled control factory: {}", factory.getOid());

    factory = new NinthControlFactory(codec);
    map.put(factory.getOid(), factory);
    logger.info("Registered pre-bundled control factory: {}", factory.getOid());

    factory = new TenthControlFactory(codec);
    map.put(factory.getOid(), factory);
    logger.info("Registered pre-bundled control factory: {}", factory.getOid());

    factory = new EleventhControlFactory(codec);
    map.put(factory.getOid(), factory);
    logger.info("Registered pre-bundled control factory: {}", factory.getOid());

    factory = new TwelfthControlFactory(codec);
    map.put(factory.getOid(), factory);
    logger.info("Registered pre-bundled control factory: {}", factory.getOid());

    factory = new ThirteenthControlFactory(codec);
    map.put(factory.getOid(), factory);
    logger.info("Registered pre-bundled control factory: {}", factory.getOid());

    // SyncStateControlFactory sits in the same sequence; its position matters only if its OID
    // collides with that of another entry.
    factory = new SyncStateControlFactory(codec);
    map.put(factory.getOid(), factory);
    logger.info("Registered pre-bundled control factory: {}", factory.getOid());

    factory = new FifteenthControlFactory(codec);
    map.put(factory.getOid(), factory);
    logger.info("Registered pre-bundled control factory: {}", factory.getOid());

    factory = new SixteenthControlFactory(codec);
    map.put(factory.getOid(), factory);
    logger.info("Registered pre-bundled control factory: {}", factory.getOid());

    factory = new SeventeenthControlFactory(codec);
    map.put(factory.getOid(), factory);
    logger.info("Registered pre-bundled control factory: {}", factory.getOid());

    factory = new EighteenthControlFactory(codec);
    map.put(factory.getOid(), factory);
    logger.info("Registered pre-bundled control factory: {}", factory.getOid());
  }

  /**
   * Follows the same pattern as loadControlFactories for extended operations: each provider is
   * built with the codec, put under its getOid() (replacing any existing entry with that key), and
   * logged.
   */
  public static void loadExtendedOperationFactories(Map<String, CodecProvider> map, Codec codec) {
    CodecProvider provider;

    provider = new FirstExtendedOperationFactory(codec);
    map.put(provider.getOid(), provider);
    logger.info("Registered pre-bundled extended operation factory: {}", provider.getOid());

    provider = new SecondExtendedOperationFactory(codec);
    map.put(provider.getOid(), provider);
    logger.info("Registered pre-bundled extended operation factory: {}", provider.getOid());

    provider = new ThirdExtendedOperationFactory(codec);
    map.put(provider.getOid(), provider);
    logger.info("Registered pre-bundled extended operation factory: {}", provider.getOid());

    provider = new FourthExtendedOperationFactory(codec);
    map.put(provider.getOid(), provider);
    logger.info("Registered pre-bundled extended operation factory: {}", provider.getOid());

    provider = new FifthExtendedOperationFactory(codec);
    map.put(provider.getOid(), provider);
    logger.info("Registered pre-bundled extended operation factory: {}", provider.getOid());

    provider = new SixthExtendedOperationFactory(codec);
    map.put(provider.getOid(), provider);
    logger.info("Registered pre-bundled extended operation factory: {}", provider.getOid());

    provider = new SeventhExtendedOperationFactory(codec);
    map.put(provider.getOid(), provider);
    logger.info("Registered pre-bundled extended operation factory: {}", provider.getOid());

    provider = new EighthExtendedOperationFactory(codec);
    map.put(provider.getOid(), provider);
    logger.info("Registered pre-bundled extended operation factory: {}", provider.getOid());
  }
}
