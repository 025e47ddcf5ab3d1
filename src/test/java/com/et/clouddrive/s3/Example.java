/*
 * Fills bucket et-test with one object per command-line argument, each body being its own key,
 * then prints bucket and key listings, deletes the bucket with its contents and lists buckets
 * again to show it is gone.
 */
package com.et.clouddrive.s3;

import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.services.s3.S3Client;

/** Puts the given keys into bucket et-test, lists it, then deletes it, printing each job's result. */
public class Example {
    public static void main(String[] keys) {
        // Try-with-resources closes the client even when a call throws.
        try (S3Client s3 = S3Test.test()) {
            s3.createBucket(b -> b.bucket("et-test"));
            for (String key : keys) {
                s3.putObject(b -> b.bucket("et-test").key(key), RequestBody.fromString(key));
            }
            System.out.println("buckets:");
            S3Test.listBuckets(s3);
            System.out.println("files:");
            S3Test.listFiles(s3);
            S3Test.deleteBucketWithContents(s3, "et-test");
            System.out.println("buckets after deleteBucketWithContents:");
            S3Test.listBuckets(s3);
        }
    }
}
