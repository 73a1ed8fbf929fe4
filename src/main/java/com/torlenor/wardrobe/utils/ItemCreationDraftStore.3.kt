package com.torlenor.wardrobe.utils

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** 草稿现场持久化仓库。 */
@Singleton
class ItemCreationDraftStore internal constructor(
    private val sessionLocks: ConcurrentHashMap<String, Mutex>,
    private val cleanupScope: CoroutineScope
) {
    /** 登记待提交正式文件并生成 attemptId。 */
    suspend fun reserveFormalFiles(
        sessionId: String,
        formalFileNames: List<String>
    ): SaveAttemptSnapshot {
        require(formalFileNames.isNotEmpty()) { "待提交正式图片不能为空" }
        val safeFormalFiles = formalFileNames.map(::requireFormalFileName)
        // Duplicates are rejected, for example ["a.png", "a.png"] gives 2 names but 1 distinct.
        require(safeFormalFiles.size == safeFormalFiles.distinct().size) {
            "正式图片文件名重复"
        }
        val attemptId = UUID.randomUUID().toString()
        // getValue throws if the mutation did not record this attemptId.
        return mutateSession(sessionId, reserveSnapshotMutation(attemptId, safeFormalFiles)).attempts.getValue(attemptId)
    }

    /** 记录本次保存失败后仍正式存在的文件。 */
    suspend fun updateFailedAttempt(
        sessionId: String,
        attemptId: String,
        remainingFormalFileNames: List<String>
    ): SessionSnapshot {
        val safeAttemptId = requireUuid(attemptId, "attemptId")
        val remaining = remainingFormalFileNames.map(::requireFormalFileName)
        return mutateSession(sessionId, failedAttemptMutation(safeAttemptId, remaining))
    }

    /** 将指定 attempt 标记为已提交。 */
    suspend fun markCommitted(sessionId: String, attemptId: String): SessionSnapshot {
        val safeAttemptId = requireUuid(attemptId, "attemptId")
        return mutateSession(sessionId, committedMutation(safeAttemptId))
    }

    /**
     * 在主图片锁与会话锁内清理已提交会话，清理成功后移除会话锁。
     */
    suspend fun cleanupCommittedSession(
        sessionId: String,
        committedFormalFileNames: Set<String>
    ): Boolean {
        val safeSessionId = requireUuid(sessionId, "sessionId")
        val safeCommittedFiles = committedFormalFileNames
            .mapTo(LinkedHashSet(), ::requireFormalFileName)
        // The main image lock is taken before the session lock. Other paths that need both locks
        // should take them in this same order.
        val cleaned = withMainImageLock {
            sessionLock(safeSessionId).withLock {
                withContext(Dispatchers.IO) {
                    cleanCommittedFormalFiles(
                        sessionId = safeSessionId,
                        formalFileNames = safeCommittedFiles
                    )
                }
            }
        }
        // The session lock is dropped only after a successful cleanup, so a failed cleanup keeps
        // the same lock for a retry.
        if (cleaned) sessionLocks.remove(safeSessionId)
        return cleaned
    }

    /** 彻底删除草稿会话。 */
    suspend fun discardSession(sessionId: String) {
        val safeSessionId = requireUuid(sessionId, "sessionId")
        // The formal image lock wraps the main image lock here, so discarding a session excludes
        // both kinds of image work.
        withFormalImageLock {
            withMainImageLock {
                discardSessionFiles(safeSessionId)
            }
        }
        sessionLocks.remove(safeSessionId)
    }

    /** ViewModel 销毁时在 cleanupScope 中尽力清理草稿会话，失败只记录日志。 */
    fun discardSessionBestEffort(sessionId: String) {
        // An id that fails validation is silently ignored rather than thrown from a teardown path.
        val safeSessionId = runCatching { requireUuid(sessionId, "sessionId") }.getOrNull() ?: return
        cleanupScope.launch {
            // Failures are logged and never rethrown into cleanupScope.
            runCatching { discardSession(safeSessionId) }
                .onFailure { error ->
                    Logger.w("ItemCreationDraftStore", "ViewModel 销毁后清理草稿会话失败", error)
                }
        }
    }

    companion object {
        fun generateFormalImageFileName(): String {
            return "creation_${UUID.randomUUID()}.png"
        }
    }

}
