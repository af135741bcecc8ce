/*
 * Declares a protobuf-lite message built around a oneof consistency selector whose options include
 * SelectorMessage. Its dynamicMethod gives the runtime the schema, new instances, builders, the
 * shared default instance and a lazily created parser. The default instance is registered once,
 * when the class loads.
 */
package unnamed;

public final class ProtoMessage extends LiteMessageBase {
  private int consistencySelectorCase_ = 0;
  private Object consistencySelector_;

  public static final int READ_TIME_FIELD_NUMBER = 2;

  private static final ProtoMessage DEFAULT_INSTANCE;
  private static volatile MessageParser PARSER;

  static {
    DEFAULT_INSTANCE = new ProtoMessage();
    LiteMessageBase.registerDefaultInstance(ProtoMessage.class, DEFAULT_INSTANCE);
  }

  @Override
  public final Object dynamicMethod(int method) {
    // Case 0 returns the byte 1, case 1 returns null, case 2 the schema, 3 a new instance, 4 a
    // builder on the default, 5 the default and 6 the parser. Any other index goes to
    // Failures.fail.
    switch (Utils.methodToInvoke(method)) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        Object[] consistencySelectorTemp =
            new Object[] {
              "consistencySelector_", "consistencySelectorCase_", SelectorMessage.class
            };
        return new SchemaInfo(
            DEFAULT_INSTANCE, "", consistencySelectorTemp);
      case 3:
        return new ProtoMessage();
      case 4:
        return new MessageBuilder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        // This is double-checked locking. PARSER is volatile, so a parser built under the class
        // lock is fully visible to other threads, and only one parser is ever stored.
        MessageParser tempParser = PARSER;
        if (tempParser == null) {
          synchronized (ProtoMessage.class) {
            tempParser = PARSER;

            if (tempParser == null) {
              tempParser = new LiteParser(DEFAULT_INSTANCE);
              PARSER = tempParser;
            }
          }
        }
        return tempParser;
      default:
        Failures.fail();
        return null;
    }
  }
}
