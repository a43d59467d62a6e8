/*
 * Converts collect requests, distribution records and collect, cancel and confirm results to and
 * from serializable peer DTOs, and back again. Records are sent as flat positional fields, with
 * the status as its enum name and instants as epoch milliseconds. Each result variant is sent as a
 * fixed status string plus an optional record. The matching toResult parser accepts only those
 * same strings. Any string or record rule added on the sending side needs a matching branch on the
 * parsing side.
 */
package com.selvarix.mealcompanion.peer

import com.selvarix.mealcompanion.authority.CancelResult
import com.selvarix.mealcompanion.authority.CollectRequest
import com.selvarix.mealcompanion.authority.CollectResult
import com.selvarix.mealcompanion.authority.ConfirmResult
import com.selvarix.mealcompanion.authority.DistributionRecord
import com.selvarix.mealcompanion.authority.OrderCandidate
import com.selvarix.mealcompanion.common.RecordStatus
import java.time.Instant

/**
 * Arguments are positional, so their order must match the PeerRecordDto constructor. Instants
 * become epoch milliseconds, so precision below a millisecond is dropped in a round trip.
 */
fun DistributionRecord.toPeerDto() = PeerRecordDto(
  receiptHash, companyId, mealDate, mealShiftId, counterId, menuItemId,
  employeeId, globalEmployeeCode, rfidSnapshot, orderedMenuItemId, orderType,
  employeeName, avatarLink, internalEmployeeCode, status.name,
  collectedAt.toEpochMilli(), confirmedAt?.toEpochMilli(),
  canceledAt?.toEpochMilli(), deviceId, pendingSync,
)

/**
 * RecordStatus.valueOf throws IllegalArgumentException if the status name does not match an enum
 * constant exactly. Null confirm and cancel times stay null.
 */
fun PeerRecordDto.toDomain() = DistributionRecord(
  receiptHash, companyId, mealDate, mealShiftId, counterId, menuItemId,
  employeeId, globalEmployeeCode, rfidSnapshot, orderedMenuItemId, orderType,
  employeeName, avatarLink, internalEmployeeCode, RecordStatus.valueOf(status),
  Instant.ofEpochMilli(collectedAtEpochMs),
  confirmedAtEpochMs?.let { Instant.ofEpochMilli(it) },
  canceledAtEpochMs?.let { Instant.ofEpochMilli(it) },
  deviceId, pendingSync,
)

/**
 * Each OrderCandidate is copied field by field, keeping list order. An empty list stays empty.
 */
fun CollectRequest.toPeerDto() = PeerCollectRequestDto(
  companyId, mealDate, mealShiftId, counterId, menuItemId, employeeId,
  globalEmployeeCode, rfidSnapshot,
  candidates.map { PeerOrderCandidateDto(it.orderType, it.orderedMenuItemId) },
  employeeName, avatarLink, internalEmployeeCode,
)

fun PeerCollectRequestDto.toDomain() = CollectRequest(
  companyId, mealDate, mealShiftId, counterId, menuItemId, employeeId,
  globalEmployeeCode, rfidSnapshot,
  candidates.map { OrderCandidate(it.orderType, it.orderedMenuItemId) },
  employeeName, avatarLink, internalEmployeeCode,
)

/**
 * The when is exhaustive over CollectResult, so a new variant fails to compile until it is given a
 * status string here.
 */
fun CollectResult.toPeerResponseDto() = when (this) {
  is CollectResult.Collected ->
    PeerCollectResponseDto("COLLECTED", record.toPeerDto())
  is CollectResult.AlreadyReceived ->
    PeerCollectResponseDto("ALREADY_RECEIVED", existing.toPeerDto())
  is CollectResult.AlreadyReceivedRemote ->
    PeerCollectResponseDto("ALREADY_RECEIVED_REMOTE", null)
  CollectResult.NoOrder ->
    PeerCollectResponseDto("NO_ORDER", null)
  // The wire name INELIGIBLE differs from the variant name, and the parser maps it back to
  // IneligibleClockSkew.
  CollectResult.IneligibleClockSkew ->
    PeerCollectResponseDto("INELIGIBLE", null)
}

/**
 * String matching is exact and case-sensitive. An unrecognised status throws IllegalStateException
 * through error().
 */
fun PeerCollectResponseDto.toResult(): CollectResult = when (status) {
  "COLLECTED" -> CollectResult.Collected(requireRecord())
  "ALREADY_RECEIVED" -> CollectResult.AlreadyReceived(requireRecord())
  "ALREADY_RECEIVED_REMOTE" -> CollectResult.AlreadyReceivedRemote(null)
  "NO_ORDER" -> CollectResult.NoOrder
  "INELIGIBLE" -> CollectResult.IneligibleClockSkew
  else -> error("Unknown peer collect status: $status")
}

/**
 * checkNotNull throws IllegalStateException naming the status when a status that needs a record
 * arrives with a null record.
 */
private fun PeerCollectResponseDto.requireRecord(): DistributionRecord =
  checkNotNull(record) { "Peer collect status $status missing record" }.toDomain()

/**
 * All three record-bearing cancel outcomes send the record, so the caller can still inspect it
 * when the cancel is refused.
 */
fun CancelResult.toPeerResponseDto() = when (this) {
  is CancelResult.Canceled ->
    PeerCancelResponseDto("CANCELED", record.toPeerDto())
  is CancelResult.WindowExpired ->
    PeerCancelResponseDto("WINDOW_EXPIRED", record.toPeerDto())
  is CancelResult.AlreadyConfirmed ->
    PeerCancelResponseDto("ALREADY_CONFIRMED", record.toPeerDto())
  CancelResult.NotFound ->
    PeerCancelResponseDto("NOT_FOUND", null)
}

/**
 * Only the four strings written by CancelResult.toPeerResponseDto are accepted. Any other string
 * throws.
 */
fun PeerCancelResponseDto.toResult(): CancelResult = when (status) {
  "CANCELED" -> CancelResult.Canceled(requireRecord())
  "WINDOW_EXPIRED" -> CancelResult.WindowExpired(requireRecord())
  "ALREADY_CONFIRMED" -> CancelResult.AlreadyConfirmed(requireRecord())
  "NOT_FOUND" -> CancelResult.NotFound
  else -> error("Unknown peer cancel status: $status")
}

private fun PeerCancelResponseDto.requireRecord(): DistributionRecord =
  checkNotNull(record) { "Peer cancel status $status missing record" }.toDomain()

/**
 * A record is sent only for Confirmed. NotFound and Terminal send null.
 */
fun ConfirmResult.toPeerResponseDto() = when (this) {
  is ConfirmResult.Confirmed ->
    PeerConfirmResponseDto("CONFIRMED", record.toPeerDto())
  ConfirmResult.NotFound ->
    PeerConfirmResponseDto("NOT_FOUND", null)
  ConfirmResult.Terminal ->
    PeerConfirmResponseDto("TERMINAL", null)
}

/**
 * A CONFIRMED reply without a record fails in requireRecord rather than yielding a Confirmed
 * result with no data.
 */
fun PeerConfirmResponseDto.toResult(): ConfirmResult = when (status) {
  "CONFIRMED" -> ConfirmResult.Confirmed(requireRecord())
  "NOT_FOUND" -> ConfirmResult.NotFound
  "TERMINAL" -> ConfirmResult.Terminal
  else -> error("Unknown peer confirm status: $status")
}

/**
 * This follows the same null check as the collect and cancel helpers, but its message names the
 * confirm flow.
 */
private fun PeerConfirmResponseDto.requireRecord(): DistributionRecord =
  checkNotNull(record) { "Peer confirm status $status missing record" }.toDomain()
