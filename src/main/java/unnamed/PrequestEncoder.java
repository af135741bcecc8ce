/*
 * Encodes a wrapped request by writing its inner request as one nested object under the field name
 * prequest. The single shared instance holds no state.
 */
package unnamed;

import java.io.IOException;

public final class PrequestEncoder implements ValueEncoder {
  public static final PrequestEncoder instance = new PrequestEncoder();

  public static final FieldName prequestKey = FieldName.of("prequest");

  @Override
  public final void encode(Object object, Object objectEncoderContext) throws IOException {

    WrappedRequest wrapped = (WrappedRequest) object;
    ValueWriter ctx = (ValueWriter) objectEncoderContext;

    // This cast throws ClassCastException if the object is not a RequestWrapper.
    RequestWrapper wrapper = (RequestWrapper) wrapped;
    Request prequest = wrapper.request;

    ctx.writeObject(prequestKey, prequest);
  }
}
