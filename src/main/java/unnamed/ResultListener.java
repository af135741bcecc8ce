package unnamed;

/**
 * Callback interface that is handed a QueryResult.
 */
public interface ResultListener {

  void onResult(QueryResult result);
}
