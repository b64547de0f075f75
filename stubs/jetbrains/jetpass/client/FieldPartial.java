// Stand-in for the accounts server's client library: the set of fields a request asks for.
package jetbrains.jetpass.client;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FieldPartial<F extends BaseField> {
  private final Set<String> myFieldNames = new LinkedHashSet<String>();

  public FieldPartial(F... fields) {
    for (F field : fields) {
      myFieldNames.add(field.getName());
    }
  }

  public Set<String> getFieldNameSet() {
    return Collections.unmodifiableSet(myFieldNames);
  }

  public FieldPartial<F> union(FieldPartial<F> other) {
    FieldPartial<F> union = new FieldPartial<F>();
    union.myFieldNames.addAll(myFieldNames);
    if (other != null) {
      union.myFieldNames.addAll(other.myFieldNames);
    }
    return union;
  }

  @Override
  public String toString() {
    return myFieldNames.toString();
  }
}
