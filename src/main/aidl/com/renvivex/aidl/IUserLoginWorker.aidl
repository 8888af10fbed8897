// A login worker handed to the user service; the app only passes it along.
package com.renvivex.aidl;

interface IUserLoginWorker {
}
