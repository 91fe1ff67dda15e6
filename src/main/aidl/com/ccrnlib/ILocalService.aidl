package com.ccrnlib;

interface ILocalService {
    String getClientId();
}
