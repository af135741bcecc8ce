/*
 * Mutable builder whose public fields are set directly; build copies them into a new FieldSpec,
 * and unset fields pass as null or false.
 */
package unnamed;

import java.util.List;

public final class FsBuilder {
    public boolean active;
    public String description;
    public String name;
    public boolean required;
    public String title;
    public boolean hidden;
    public List events;

    public final FieldSpec build() {
        return new FieldSpec(this.name, this.title, this.active, this.description, this.events, this.required, this.hidden);
    }
}
