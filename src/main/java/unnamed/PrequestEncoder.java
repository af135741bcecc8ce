package unnamed;

import java.io.IOException;

public final class PrequestEncoder implements ValueEncoder {
  public static final PrequestEncoder instance = new PrequestEncoder();

  public static final FieldName prequestKey = FieldName.of("prequest");

  @Override
  public final void encode(Object object, Object objectEncoderContext) throws IOException {

    WrappedRequest prq = (WrappedRequest) object;
    ValueWriter ctx = (ValueWriter) objectEncoderContext;

    RequestWrapper m = (RequestWrapper) prq;
    Request pr = m.request;

    ctx.writeObject(prequestKey, pr);
  }
}
