{"hasUpdate": false}
