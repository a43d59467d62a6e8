/*
 * Room DAO over roster_employees that lists the roster sorted, counts it, finds one employee by a
 * scanned code or id, and replaces the whole roster in one transaction.
 */
package com.selvarix.mealcompanion.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface RosterDao {
    /**
     * Orders by name, else global code, else id text, so unnamed rows still sort.
     */
    @Query("SELECT * FROM roster_employees ORDER BY COALESCE(employeeName, globalEmployeeCode, CAST(employeeId AS TEXT)) ASC")
    suspend fun all(): List<RosterEmployeeEntity>

    @Query("SELECT COUNT(*) FROM roster_employees")
    suspend fun count(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(rows: List<RosterEmployeeEntity>)

    @Query("DELETE FROM roster_employees")
    suspend fun deleteAll()

    @Query(
        """
        SELECT * FROM roster_employees
        WHERE globalEmployeeCode = :code
           OR rfidSnapshot = :code
           OR qrSnapshot = :code
           OR imei = :code
        LIMIT 1
        """,
    )
    /**
     * Returns at most one row; an empty list means no code column matched.
     */
    suspend fun findByScan(code: String): List<RosterEmployeeEntity>

    @Query("SELECT * FROM roster_employees WHERE employeeId = :employeeId LIMIT 1")
    suspend fun findById(employeeId: Long): List<RosterEmployeeEntity>

    // Clears the roster and inserts the given rows in one transaction.
    @Transaction
    suspend fun replaceAll(rows: List<RosterEmployeeEntity>) {
        // If insertAll throws, the transaction rolls back and the old roster stays.
        deleteAll()
        insertAll(rows)
    }
}
