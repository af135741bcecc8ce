/*
 * Runs one of two deferred jobs chosen by kind, so one Callable type can carry different argument
 * sets. Kind 0 hands a callable and a ProfileSource to a TaskRunner's executor. Any other kind
 * casts a vote inside a Firestore transaction. It reads the proposal, stops on a missing, resolved
 * or already-voted proposal, raises the yes or no tally and decides whether the proposal is now
 * approved or rejected. It then queues a single patch write on the underlying transaction.
 */
package unnamed;

import com.beldania.laynfleet.core.model.VoteChoice;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class CallableTask implements Callable {
  /**
   * Only 0 selects the executor hand-off; every other value selects the vote. The three args are
   * cast to different types in each branch, so they must match the kind.
   */
  public final int kind;
  public final Object arg1;
  public final Object arg2;
  public final Object arg3;

  public CallableTask(Object arg1, Object arg2, Object arg3, int kind) {
    super();
    this.kind = kind;
    this.arg1 = arg1;
    this.arg2 = arg2;
    this.arg3 = arg3;
  }

  @Override
  public final Object call() throws FirebaseFirestoreException {
    final int k = this.kind;
    final Object third = this.arg3;
    final Object second = this.arg2;
    final Object first = this.arg1;
    switch (k) {
      case 0:
        // Returns what the executor's submit returns instead of running the callable on this
        // thread.
        return ((TaskRunner) first).executor.submit(new TaskWrapper(26, (Callable) second, (ProfileSource) third));
      default:
        FirebaseFirestore db = (FirebaseFirestore) first;
        VoteRequest req = (VoteRequest) second;
        com.google.firebase.firestore.core.Transaction tx = (com.google.firebase.firestore.core.Transaction) third;
        // The public wrapper is used only for the read; the write below goes directly onto the
        // core transaction tx.
        Transaction transaction = new Transaction(tx, db);
        UserSession session = (UserSession) req.session;
        long now = req.timestamp;
        DocumentReference proposalRef = req.documentRef;
        db.validateReference(proposalRef);
        DocumentSnapshot snap;
        try {
          // Tasks.await blocks this thread until the read inside the transaction finishes.
          snap = Tasks.await(transaction.getAsync(proposalRef));
        } catch (ExecutionException ex) {
          Throwable cause = ex.getCause();
          // Firestore errors are rethrown unchanged so the caller sees the original error; any
          // other cause is logged and wrapped.
          if (cause instanceof FirebaseFirestoreException) {
            throw ((FirebaseFirestoreException) cause);
          }
          ErrorLogger.log(cause);
          throw new RuntimeException(cause);
        } catch (InterruptedException ex) {
          ErrorLogger.log(ex);
          // Restores the interrupt flag before giving up, so code higher up can still see the
          // interruption.
          Thread.currentThread().interrupt();
          throw new RuntimeException(ex);
        }
        if (!snap.exists()) {
          CoroutineGuard.fail("Proposal not found");
          return null;
        }
        String status = snap.getString("status");
        // A proposal with no status field counts as ACTIVE.
        if (status == null) status = "ACTIVE";
        if (!status.equals("ACTIVE")) {
          CoroutineGuard.fail("Proposal is already resolved");
          return null;
        }
        // Prevent double-voting
        Object obj = snap.get("votes");
        Map<?, ?> votesTemp = null;
        if (obj instanceof Map<?, ?> m) {
          votesTemp = m;
        }
        // A missing or non-map votes field counts as no votes yet, so the first voter passes the
        // check.
        Map<?, ?> votes2 = votesTemp == null ? EmptyMaps.INSTANCE : votesTemp;
        AuthUser user = (AuthUser) session;
        if (votes2.containsKey(user.identity.id)) {
          CoroutineGuard.fail("You have already voted on this proposal");
          return null;
        }
        // Read current tallies
        Long yesVoteLong = snap.getLong("yesVoteCount");
        int yesVoteCount = 0;
        // A missing tally starts at 0.
        if (yesVoteLong != null) yesVoteCount = (int) yesVoteLong.longValue();

        Long noVoteLong = snap.getLong("noVoteCount");
        int noVoteCount = 0;
        if (noVoteLong != null) noVoteCount = (int) noVoteLong.longValue();

        Long requiredLong = snap.getLong("requiredYesVotes");
        // With no requiredYesVotes field, one yes vote is enough to approve.
        int requiredYesVotes = 1;
        if (requiredLong != null) requiredYesVotes = (int) requiredLong.longValue();

        Long totalEligibleLong = snap.getLong("totalEligibleDrivers");
        // With no totalEligibleDrivers field, the reject limit below is ceil(0.6) = 1, so one no
        // vote rejects.
        int totalEligibleDrivers = 1;
        if (totalEligibleLong != null) totalEligibleDrivers = (int) totalEligibleLong.longValue();

        VoteChoice choice = req.choice;
        if (choice == VoteChoice.YES) yesVoteCount++;
        // Only YES or NO changes a tally, but the choice is always recorded by name in the vote
        // entry.
        if (choice == VoteChoice.NO) noVoteCount++;
        // Build the vote update map
        Map voteEntry =
            MapsKt.E(
                new Pair[] {
                  new Pair<>("choice", choice.name()),
                  new Pair<>("votedAt", now)
                });
        // The dotted key votes.<id> targets only this voter's entry in the votes map. The tallies,
        // the vote and updatedAt all carry the same timestamp.
        Map updates =
            MapsKt.F(
                new Pair[] {
                  new Pair<>(Utils.concat("votes.", user.identity.id), voteEntry),
                  new Pair<>("yesVoteCount", yesVoteCount),
                  new Pair<>("noVoteCount", noVoteCount),
                  new Pair<>("updatedAt", now),
                });
        // Rejected once the no votes reach 60% of the eligible drivers
        int rejectLimit = (int) Math.ceil(totalEligibleDrivers * 0.6);
        // Approval is tested first, so when both thresholds are met the result is APPROVED. For
        // example, 10 eligible drivers give ceil(6.0) = 6 no votes to reject, and 7 give ceil(4.2)
        // = 5.
        if (yesVoteCount >= requiredYesVotes) {
          updates.put("status", "APPROVED");
          updates.put("resolvedAt", now);
        } else if (noVoteCount >= rejectLimit) {
          updates.put("status", "REJECTED");
          updates.put("resolvedAt", now);
        }
        ParsedUpdate result = db.g.q(updates);
        db.validateReference(proposalRef);
        DocKey key = proposalRef.key;
        try {
          WritePrecondition precondition = tx.precondition(key);
          List list =
              Collections.singletonList(
                  new PatchWrite(key, result.data, result.fieldMask, precondition, result.transforms));
          Checks.checkState(
              !tx.committed,
              "A transaction object cannot be used after its update callback has been invoked.");
          tx.mutations.addAll(list);
        } catch (FirebaseFirestoreException e) {
          // A Firestore error raised while the write is built is stored on tx rather than thrown,
          // and the key is still added to writtenDocs below.
          tx.writeError = e;
        }
        tx.writtenDocs.add(key);
        return null;
    }
  }
}
