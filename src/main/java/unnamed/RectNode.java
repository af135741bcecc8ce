/*
 * Modifier node that registers a rect-tracking job when attached and cancels it when detached.
 * onAttach records this node as the holder's pending request and registers only if the holder's
 * own holder field is set. registerRect files a job under the node's id in the owner's tracker,
 * chaining it after any job already there, then marks the store dirty and flushes it.
 */
package unnamed;

public final class RectNode extends ModifierNode {
    public RectJob pendingRequest;
    public final RectHolder holder;

    public RectNode(RectHolder holder) {
        super();
        this.holder = holder;
    }

    public final void registerRect() {
        ActionDispatchLambda block = new ActionDispatchLambda(3, this, this.holder);
        NodeRef nodeRef = NodeRefs.refOf(this);
        int nodeId = nodeRef.id;
        RectStore rectStore = ((RectOwner) ContextUtils.owner(nodeRef)).getRectManager();
        RectTracker tracker = rectStore.tracker;
        RectMap rectMap = tracker.map;
        RectJob newJob = new RectJob(tracker, nodeId, this, block);
        Object existing = rectMap.get(nodeId);
        // The first job for an id becomes the map entry; later ones are appended to the end of its
        // next chain, so every registration under that id keeps a job.
        if (existing == null) {
            rectMap.put(nodeId, newJob);
            existing = newJob;
        }
        RectJob rectJob = (RectJob) existing;
        if (rectJob != newJob) {
            // Append to the end of the chain already registered for this id
            while (true) {
                RectJob rectJob2 = rectJob.next;
                if (rectJob2 == null) {
                    break;
                } else {
                    rectJob = rectJob2;
                }
            }
            rectJob.next = newJob;
        }
        // The registry flag is set only while the node's layout reference is attached.
        if (NodeRefs.refOf(getNode()).attached) {
            rectStore.registry.setFlag(nodeId, true);
        }
        rectStore.dirty = true;
        rectStore.flush();
        // The job is kept so onDetach can cancel it.
        this.pendingRequest = newJob;
    }

    @Override
    public final void onAttach() {
        RectHolder rectHolder = this.holder;
        rectHolder.pendingRequest = this;
        if (rectHolder.holder != null) {
            registerRect();
        }
    }

    @Override
    public final void onDetach() {
        RectHolder rectHolder = this.holder;
        // Cleared only if it still points at this node, so a newer node that has taken over the
        // holder keeps its place.
        if (rectHolder.pendingRequest == this) {
            rectHolder.pendingRequest = null;
        }
        RectJob rectJob = this.pendingRequest;
        if (rectJob != null) {
            rectJob.cancel();
        }
        this.pendingRequest = null;
    }
}
