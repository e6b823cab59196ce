/*
 * Tests two DAO behaviours by their results under Robolectric: view-log rows per viewer and their
 * pruning, and cache rows keyed by a pair of ids.
 */
package com.velsavo.BiggerCity.sqlite

import android.app.Application
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BcDatabaseTest {
    /**
     * JUnit makes a new instance for each test, so this fetch runs again for each test, after the
     * previous test's tearDown closed the database and called destroyDataBase.
     */
    private val db = BcDatabase.getAppDataBase(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() {
        db.close()
        BcDatabase.destroyDataBase()
    }

    @Test
    fun viewLogIsPrunedPerViewerAndKeepsOneRowPerMember() = runBlocking {
        val dao = db.viewLogDao
        dao.insertOrUpdateViewLog(ViewLogModel(1, 100, 7))
        dao.insertOrUpdateViewLog(ViewLogModel(1, 300, 8))
        dao.insertOrUpdateViewLog(ViewLogModel(1, 500, 7))
        dao.insertOrUpdateViewLog(ViewLogModel(2, 100, 7))
        // Viewer 1 inserted member 7 twice but gets it back once, listed after member 8.
        assertEquals(listOf(8, 7), dao.getViewLog(1).map { it.mid })
        // This drops viewer 1's row for member 7 (second value 500) and keeps member 8's (300).
        // Viewer 2's row for member 7 stays.
        dao.deleteViewLog(1, 200f)
        assertEquals(listOf(8), dao.getViewLog(1).map { it.mid })
        assertEquals(listOf(7), dao.getViewLog(2).map { it.mid })
    }

    @Test
    fun cachedRowsAreKeyedByBothMembersAndKeptUntilUpdated() = runBlocking {
        db.cachePageDao.insertOrUpdatePage(CachePageModel(1, 2, "[1]", 10))
        // A second insert on the same pair (1, 2) does not replace the first row, so the read
        // below still gives "[1]".
        db.cachePageDao.insertOrUpdatePage(CachePageModel(1, 2, "[2]", 20))
        db.cachePageDao.insertOrUpdatePage(CachePageModel(1, 3, "[3]", 30))
        assertEquals("[1]", db.cachePageDao.getPageById(1, 2)!!.data)
        db.cachePageDao.deletePageById(1, 2)
        assertNull(db.cachePageDao.getPageById(1, 2))
        assertEquals("[3]", db.cachePageDao.getPageById(1, 3)!!.data)
        db.cacheInputDao.insertOrUpdateInput(CacheInputModel(1, 2, "draft", 10))
        db.cacheInputDao.updateInput(CacheInputModel(1, 2, "draft 2", 20))
        // getInputById returns a flow, so first() takes its current value, which updateInput has
        // replaced.
        assertEquals("draft 2", db.cacheInputDao.getInputById(1, 2).first()!!.data)
    }
}
