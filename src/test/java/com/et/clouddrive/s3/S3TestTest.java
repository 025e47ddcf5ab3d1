/*
 * Tests S3Test's listing and deletion helpers against an in-memory S3Proxy server started by a
 * JUnit extension, building a client pointed at it before each test and checking the helpers'
 * printed output through printed.
 */
package com.et.clouddrive.s3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.gaul.s3proxy.junit.S3ProxyExtension;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.S3Exception;

class S3TestTest {
    @RegisterExtension
    static final S3ProxyExtension PROXY = S3ProxyExtension.builder()
            .withBlobStoreProvider("transient").ignoreUnknownHeaders().build();

    private S3Client s3;

    @BeforeEach
    void connect() {
        // The proxy's URI is known only once the extension has started it, so it is set here
        // before S3Test.test() builds the client.
        System.setProperty("s3.endpoint", PROXY.getUri().toString());
        s3 = S3Test.test();
    }

    private void put(String bucket, String key) {
        s3.putObject(b -> b.bucket(bucket).key(key), RequestBody.fromString(key));
    }

    /**
     * Output is captured in an auto-flushing buffer and System.out is restored in finally even if
     * job throws; carriage returns are dropped so \n-only expectations match on any platform.
     */
    private static String printed(Runnable job) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            job.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString().replace("\r", "");
    }

    @Test
    void listBucketsPrintsEachName() {
        s3.createBucket(b -> b.bucket("one"));
        s3.createBucket(b -> b.bucket("two"));
        assertEquals("one\ntwo\n", printed(() -> S3Test.listBuckets(s3)));
    }

    @Test
    void listFilesPrintsEachKey() {
        s3.createBucket(b -> b.bucket("et-test"));
        put("et-test", "docs/a.txt");
        put("et-test", "b.txt");
        // Keys list in lexicographic order, so b.txt precedes docs/a.txt.
        assertEquals("b.txt\ndocs/a.txt\n", printed(() -> S3Test.listFiles(s3)));
    }

    @Test
    void deleteBucketWithContentsEmptiesEveryPageAndDeletesTheBucket() {
        s3.createBucket(b -> b.bucket("big"));
        // Runs 0 to 1000 inclusive, storing 1001 objects, one more than a single S3 list page
        // returns, so deletion must handle a second page.
        for (int i = 0; i <= 1000; i++) {
            put("big", "key" + i);
        }
        printed(() -> S3Test.deleteBucketWithContents(s3, "big"));
        assertEquals("", printed(() -> S3Test.listBuckets(s3)));
    }

    @Test
    void deleteEmptyBucketRefusesANonEmptyBucket() {
        s3.createBucket(b -> b.bucket("full"));
        put("full", "left");
        // The bucket still holds left, so deletion must fail and the bucket stay listed; it
        // succeeds only after that object is removed.
        assertThrows(S3Exception.class, () -> S3Test.deleteEmptyBucket(s3, "full"));
        assertEquals("full\n", printed(() -> S3Test.listBuckets(s3)));
        s3.deleteObject(b -> b.bucket("full").key("left"));
        printed(() -> S3Test.deleteEmptyBucket(s3, "full"));
        assertEquals("", printed(() -> S3Test.listBuckets(s3)));
    }
}
