package com.selvarix.mealcompanion.authority

import com.selvarix.mealcompanion.common.MealDistributionConstants
import com.selvarix.mealcompanion.common.RecordStatus
import java.time.Clock
import java.time.Instant
import java.util.UUID
import kotlin.math.abs

/**
 * The counter‑device authority. A per-instance lock serializes every
 * collect/cancel/confirm so no two concurrent collects can both “win”.
 *
 * Clock: [timeOffsetMillis] is added to the clock to get [now]; when null the
 * plain clock is used and [isClockEligible] reports ineligible.
 */
class CounterAuthority internal constructor(
    private val store: DistributionRecordStore,
    private val collectedSet: CollectedSet,
    private val deviceId: String,
    private val clock: Clock,
    /** Offset applied to the clock; null ⇒ no offset known yet. */
    private val timeOffsetMillis: Long? = null,
    private val hashMinter: () -> String = { UUID.randomUUID().toString() },
) : PeerAuthority {

    // The lock belongs to this instance, so two CounterAuthority objects sharing one store are not
    // serialized against each other.
    private val lock = Any()

    /** Offset-adjusted “now” when an offset is known, else the clock as is. */
    private fun now(): Instant =
        if (timeOffsetMillis != null) clock.instant().plusMillis(timeOffsetMillis) else clock.instant()

    /** A counter may collect only when its offset is known and within ±120s. */
    private fun isClockEligible(): Boolean =
        if (timeOffsetMillis == null) false else abs(timeOffsetMillis) <= MealDistributionConstants.MAX_CLOCK_SKEW_SECONDS * 1000

    /**
     * Collect. Picks the first eligible order_type by precedence
     * (NORMAL_SHIFT before OT); a given eligible order type collects at most
     * once per (company, shift, employee, date) while it has an active record.
     */
    override fun collect(request: CollectRequest): CollectResult = synchronized(lock) {
        // Order types other than NORMAL_SHIFT and OT are dropped. sortedBy is stable, so
        // candidates [OT, NORMAL_SHIFT] are tried as NORMAL_SHIFT then OT, and duplicates keep
        // their input order.
        val eligible = request.candidates
            .filter { it.orderType == "NORMAL_SHIFT" || it.orderType == "OT" }
            .sortedBy { if (it.orderType == "NORMAL_SHIFT") 0 else 1 }

        if (eligible.isEmpty()) return CollectResult.NoOrder
        // An empty candidate list reports NoOrder before the clock is checked. With an offset of
        // 120000 ms (2 * 60 * 1000) the counter is still eligible, but one ms more is not, and
        // neither is a null offset.
        if (!isClockEligible()) return CollectResult.IneligibleClockSkew

        // Holds the first active record in precedence order. The `!!` below cannot fail, because
        // `eligible` is non-empty and the loop only falls through when every candidate already had
        // an active record.
        var firstActive: DistributionRecord? = null
        for (candidate in eligible) {
            val identity = CollectedKey(
                request.companyId, request.mealShiftId, request.employeeId,
                request.mealDate, candidate.orderType,
            )
            val active = collectedSet.activeFor(identity)
            if (active != null) {
                if (firstActive == null) firstActive = active
                continue // that eligible order type already collected — try the next
            }

            val record = DistributionRecord(
                receiptHash = hashMinter(),
                companyId = request.companyId,
                mealDate = request.mealDate,
                mealShiftId = request.mealShiftId,
                counterId = request.counterId,
                menuItemId = request.menuItemId,
                employeeId = request.employeeId,
                globalEmployeeCode = request.globalEmployeeCode,
                rfidSnapshot = request.rfidSnapshot,
                orderedMenuItemId = candidate.orderedMenuItemId,
                orderType = candidate.orderType,
                employeeName = request.employeeName,
                avatarLink = request.avatarLink,
                internalEmployeeCode = request.internalEmployeeCode,
                status = RecordStatus.COLLECTED,
                collectedAt = now(),
                confirmedAt = null,
                canceledAt = null,
                deviceId = deviceId,
                pendingSync = true,
            )
            // The store is written before the collected set. If upsert throws, the set is left
            // without an entry for a record the store never saved.
            store.upsert(record)
            collectedSet.putActive(record)
            return CollectResult.Collected(record)
        }

        // All eligible order types already have an active record; report the
        // first one found in precedence order.
        return CollectResult.AlreadyReceived(firstActive!!)
    }

    /**
     * Hard-deletes the record with this receipt hash from the store and the
     * collected set. No-op when the receipt is not found.
     */
    fun revoke(receiptHash: String) = synchronized(lock) {
        // The record is read before deletion because the collected set needs the whole record to
        // remove its entry.
        val record = store.findByReceiptHash(receiptHash) ?: return@synchronized
        store.delete(receiptHash)
        collectedSet.remove(record)
    }

    /** Cancel. Only while both the confirm and reconcile deadlines have not passed. */
    override fun cancel(receiptHash: String): CancelResult = synchronized(lock) {
        val record = store.findByReceiptHash(receiptHash) ?: return CancelResult.NotFound
        // Canceled is checked before confirmed, so a repeated cancel returns Canceled with the
        // stored record instead of AlreadyConfirmed.
        if (record.canceledAt != null) return CancelResult.Canceled(record)
        if (record.confirmedAt != null) return CancelResult.AlreadyConfirmed(record)

        // The same instant is used for both deadline checks and as canceledAt.
        val t = now()
        // The negated isAfter keeps a time exactly equal to a deadline inside the window.
        val withinDeadline = !t.isAfter(record.confirmAt)
        val withinReconcile = !t.isAfter(record.reconcileDeadline)
        if (!withinDeadline || !withinReconcile) return CancelResult.WindowExpired(record)

        val canceled = record.copy(status = RecordStatus.CANCELED, canceledAt = t, pendingSync = true)
        store.upsert(canceled)
        collectedSet.markCanceled(canceled)
        CancelResult.Canceled(canceled)
    }

    /**
     * Confirm. A canceled record is terminal; an already confirmed record is
     * returned as is; otherwise the record is marked confirmed now.
     */
    override fun confirm(receiptHash: String): ConfirmResult = synchronized(lock) {
        val record = store.findByReceiptHash(receiptHash) ?: return ConfirmResult.NotFound
        // A canceled record never becomes confirmed, even if confirmedAt is null.
        if (record.canceledAt != null) return ConfirmResult.Terminal
        if (record.confirmedAt != null) return ConfirmResult.Confirmed(record)
        // confirmedAt takes the offset-adjusted time, which can differ from the plain clock.
        val confirmed = record.copy(status = RecordStatus.CONFIRMED, confirmedAt = now(), pendingSync = true)
        store.upsert(confirmed)
        collectedSet.putActive(confirmed)
        ConfirmResult.Confirmed(confirmed)
    }

    /** Status of the record at the authority's current time; null when not found. */
    fun statusOf(receiptHash: String): RecordStatus? = synchronized(lock) {
        // The status is computed from the current time, so it can differ from the stored status
        // field.
        store.findByReceiptHash(receiptHash)?.statusAt(now())
    }

    // Snapshots are taken under the lock, so they never reflect a half-applied collect, cancel or
    // confirm.
    override fun activeSet(): List<DistributionRecord> = synchronized(lock) { collectedSet.activeSnapshot() }
    override fun distributedSet(): List<DistributionRecord> = synchronized(lock) { collectedSet.distributedSnapshot() }

    companion object {
        /** Build a counter authority whose collected set is seeded from the store's records. */
        fun create(
            store: DistributionRecordStore,
            deviceId: String,
            clock: Clock,
            timeOffsetMillis: Long? = null,
            hashMinter: () -> String = { UUID.randomUUID().toString() },
        ): CounterAuthority {
            // Seeding from every stored record lets earlier active records block a second collect
            // for the same key after this authority is rebuilt.
            val collectedSet = CollectedSet().apply { seed(store.allRecords()) }
            return CounterAuthority(store, collectedSet, deviceId, clock, timeOffsetMillis, hashMinter)
        }
    }
}
